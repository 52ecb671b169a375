/*
 * A low-priority daemon thread that polls once a second until a component is registered under the
 * document viewer key, then selects the given path in the viewer's tree on the event dispatch
 * thread.
 */
package com.bellano.reviewer;

import com.bellano.util.ComponentRegistry;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** 起動時の項目を選択するスレッド. */
class InitialNavigator extends Thread {

    /** ツリーパス. */
    private TreePath path;
    /** 対象のビューア. */
    private final JCatalogViewer viewer;

    public InitialNavigator(JCatalogViewer viewer, TreePath path){
	super("InitialNavigatorThread");
	this.viewer = viewer;
	setDaemon(true);
	setPriority(Thread.MIN_PRIORITY);
	this.path = path;
    }

    public void run(){
	// ドキュメントビューアが登録されるまで待つ
	while((ComponentRegistry.lookup("com.bellano.reviewer.JDocumentViewer")) == null){
	    try{ Thread.sleep(1000); }
	    catch(InterruptedException ex){ /* EMPTY */ }
	}
	// 選択はイベントディスパッチスレッドで行う
	// これが成功しない時は InvocationTargetException か InterruptedException が発生
	try{
	    // invokeAndWait blocks until the selection has run, and any failure just leaves the tree
	    // unselected.
	    SwingUtilities.invokeAndWait(new Runnable(){public void run(){JCatalogViewer.getTree(viewer).setSelectionPath(path);}});
	}
	catch(Throwable ex){
	    // 選択を行わない
	}
    }
}
