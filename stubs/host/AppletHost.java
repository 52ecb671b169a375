// Stand-in for the browser's applet plug-in, not part of the program (README, "Stand-ins").
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the browser's applet plug-in, which does not run on this
 * machine; it is not part of the program. It reads the &lt;applet&gt; tags of an
 * HTML page (code, codebase, name, width, height and the &lt;param&gt;s), creates
 * each applet with a stub (parameters, code base, document base = the page)
 * and a context shared by all pages, shows it in a window and calls init and
 * start; closing the window calls stop and destroy. The page of each
 * &lt;frame&gt; of a page is opened with the frame's name. showDocument of an HTML
 * page that holds applets opens that page the same way; any other URL is
 * printed with its target frame, which is what a browser would have shown.
 *
 * Usage: java host.AppletHost page.html [page.html ...]
 */
public class AppletHost implements AppletContext {
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FRAME = Pattern.compile("<frame\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    /** One running applet and its window. */
    public static class Page implements AppletStub {
        private final AppletHost host;
        private final URL documentBase;
        private final URL codeBase;
        private final String name;
        private final String frameName;
        private final Map<String, String> parameters;
        private Applet applet;
        private JFrame window;
        private boolean active;

        Page(AppletHost host, URL documentBase, URL codeBase, String name, String frameName, Map<String, String> parameters) {
            this.host = host;
            this.documentBase = documentBase;
            this.codeBase = codeBase;
            this.name = name;
            this.frameName = frameName;
            this.parameters = parameters;
        }

        public Applet getApplet() {
            return applet;
        }

        public JFrame getWindow() {
            return window;
        }

        /** Calls stop and destroy and closes the window. */
        public void close() {
            if (applet == null) {
                return;
            }
            active = false;
            applet.stop();
            applet.destroy();
            window.dispose();
            host.pages.remove(this);
            applet = null;
            if (host.exitWhenClosed && host.pages.isEmpty()) {
                System.exit(0);
            }
        }

        public boolean isActive() {
            return active;
        }

        public URL getDocumentBase() {
            return documentBase;
        }

        public URL getCodeBase() {
            return codeBase;
        }

        public String getParameter(String key) {
            return parameters.get(key.toLowerCase());
        }

        public AppletContext getAppletContext() {
            return host;
        }

        public void appletResize(int width, int height) {
        }
    }

    private final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<String>());
    private boolean exitWhenClosed;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java host.AppletHost page.html [page.html ...]");
            System.exit(2);
        }
        AppletHost host = new AppletHost();
        host.exitWhenClosed = true;
        for (int i = 0; i < args.length; i++) {
            URL url;
            try {
                url = new URL(args[i]);
            } catch (MalformedURLException ex) {
                url = new File(args[i]).getAbsoluteFile().toURI().toURL();
            }
            host.openPage(url, null);
        }
    }

    /**
     * Opens every applet of the page, each in a window of its own, on the event
     * dispatch thread, then the pages of its frames.
     * @param page URL of the HTML page.
     * @param frameName Browser frame the page was opened in, or null.
     * @return The pages created.
     */
    public List<Page> openPage(final URL page, final String frameName) throws IOException {
        final String html = read(page);
        final List<Page> created = new ArrayList<Page>();
        final Exception[] failure = new Exception[1];
        Runnable opener = new Runnable() {
            public void run() {
                try {
                    Matcher m = APPLET.matcher(html);
                    while (m.find()) {
                        created.add(openApplet(page, frameName, attributes(m.group(1)), m.group(2)));
                    }
                } catch (Exception ex) {
                    failure[0] = ex;
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            opener.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(opener);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }
        if (failure[0] != null) {
            throw new IOException("Cannot start the applets of " + page, failure[0]);
        }
        // A page of frames opens each frame's page with its frame name, as a browser does.
        Matcher f = FRAME.matcher(html);
        while (f.find()) {
            Map<String, String> frame = attributes(f.group(1));
            String src = frame.get("src");
            if (src != null && !src.startsWith("about:")) {
                created.addAll(openPage(new URL(page, src), frame.get("name")));
            }
        }
        return created;
    }

    /** The pages whose applets are running. */
    public List<Page> getPages() {
        synchronized (pages) {
            return new ArrayList<Page>(pages);
        }
    }

    /** The URLs the applets asked to show, as "url -> frame". */
    public List<String> getShownDocuments() {
        synchronized (shownDocuments) {
            return new ArrayList<String>(shownDocuments);
        }
    }

    private Page openApplet(URL page, String frameName, Map<String, String> tag, String body) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        Matcher p = PARAM.matcher(body);
        while (p.find()) {
            Map<String, String> param = attributes(p.group(1));
            if (param.get("name") != null) {
                parameters.put(param.get("name").toLowerCase(), param.get("value"));
            }
        }
        String code = tag.get("code");
        if (code.endsWith(".class")) {
            code = code.substring(0, code.length() - ".class".length());
        }
        URL codeBase = new URL(page, tag.get("codebase") != null ? tag.get("codebase") : ".");
        if (!codeBase.toExternalForm().endsWith("/")) {
            codeBase = new URL(codeBase.toExternalForm() + "/");
        }
        Page stub = new Page(this, page, codeBase, tag.get("name"), frameName, parameters);
        Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(stub);
        stub.applet = applet;

        final Page opened = stub;
        JFrame window = new JFrame(code.substring(code.lastIndexOf('.') + 1) + " - " + page);
        window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                opened.close();
            }
        });
        applet.setPreferredSize(new Dimension(size(tag.get("width"), 400), size(tag.get("height"), 300)));
        window.getContentPane().add(applet);
        window.pack();
        place(window);
        stub.window = window;
        pages.add(stub);
        window.setVisible(true);
        applet.init();
        applet.validate();
        stub.active = true;
        applet.start();
        window.validate();
        return stub;
    }

    /** Puts a new window right of the last one, or below when the screen is full, as a desktop would not cover it. */
    private void place(JFrame window) {
        List<Page> open = getPages();
        if (open.isEmpty()) {
            return;
        }
        java.awt.Rectangle last = open.get(open.size() - 1).window.getBounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (last.x + last.width + window.getWidth() <= screen.width) {
            window.setLocation(last.x + last.width, last.y);
        } else {
            int bottom = 0;
            for (Iterator<Page> it = open.iterator(); it.hasNext();) {
                java.awt.Rectangle shown = it.next().window.getBounds();
                bottom = Math.max(bottom, shown.y + shown.height);
            }
            window.setLocation(0, Math.min(bottom, Math.max(0, screen.height - window.getHeight())));
        }
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        for (Iterator<Page> it = getPages().iterator(); it.hasNext();) {
            Page page = it.next();
            if (name != null && name.equalsIgnoreCase(page.name)) {
                return page.applet;
            }
        }
        return null;
    }

    public Enumeration<Applet> getApplets() {
        List<Applet> applets = new ArrayList<Applet>();
        for (Iterator<Page> it = getPages().iterator(); it.hasNext();) {
            applets.add(it.next().applet);
        }
        return Collections.enumeration(applets);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * An HTML page holding applets is opened here, replacing the page shown
     * in the same named frame; any other document is printed.
     */
    public void showDocument(URL url, String target) {
        shownDocuments.add(url + " -> " + target);
        try {
            if (url.getQuery() == null && url.getPath().toLowerCase().endsWith(".html") && APPLET.matcher(read(url)).find()) {
                if (target != null && !target.startsWith("_")) {
                    for (Iterator<Page> it = getPages().iterator(); it.hasNext();) {
                        final Page shown = it.next();
                        if (target.equals(shown.frameName)) {
                            Runnable closer = new Runnable() {
                                public void run() {
                                    shown.close();
                                }
                            };
                            if (SwingUtilities.isEventDispatchThread()) {
                                closer.run();
                            } else {
                                SwingUtilities.invokeAndWait(closer);
                            }
                        }
                    }
                }
                openPage(url, target);
                return;
            }
        } catch (Exception ex) {
            System.err.println("Cannot open " + url + ": " + ex);
        }
        System.out.println("showDocument: " + url + " in frame " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) throws IOException {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<String, String>();
        Matcher a = ATTRIBUTE.matcher(text);
        while (a.find()) {
            String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
            map.put(a.group(1).toLowerCase(), value);
        }
        return map;
    }

    private static int size(String value, int defaultSize) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException ex) {
            return defaultSize;
        }
    }

    private static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
