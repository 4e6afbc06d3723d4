package sv.graph;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Element;
import javax.swing.text.html.FormView;

/**
 * A FormView whose component can be created from outside the view hierarchy, so that the
 * form controls of a parsed HTML document can be used directly. The component shares the
 * element's model: a text field shows and keeps what is typed into the document's field.
 */
public class OverrideFormView extends FormView {

	public OverrideFormView(Element elem) {
		super(elem);
	}

	/**
	 * The control of an input, select or textarea element; null for any other element.
	 */
	@Override
	public Component createComponent() {
		// Widens the protected createComponent of ComponentView to public so it can be called on a
		// view outside any editor.
		return super.createComponent();
	}

	/**
	 * Nothing: a control made here is in no editor pane, so it has no form to submit. A button
	 * made here shares the model of the page's button and is told of each press of it.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
	}
}
