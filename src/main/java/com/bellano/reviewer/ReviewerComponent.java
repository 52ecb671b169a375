package com.bellano.reviewer;

/**Titled component of the reviewer.*/
public class ReviewerComponent extends com.bellano.swing.TitledPanel {

	/**Creates a new <b>ReviewerComponent</b> instance.*/
	public ReviewerComponent() {
		// Both constructors only delegate to TitledPanel; this class adds no state.
		super();
	}

	/**Creates a new <b>ReviewerComponent</b> instance with specified title.*/
	public ReviewerComponent(String title) {
		super(title);
	}
}
