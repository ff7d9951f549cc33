package com.obnonor.common.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Utility methods for SWT controls.
 */
public class SWTUtil {

	/**
	 * Gives the control the bold dialog font.
	 * 
	 * @param control the control to make bold.
	 */
	public static void setBold(Control control) {
		// The bold variant comes from the shared font registry, which owns the font, so the
		// control must not dispose it.
		control.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
	}

	/**
	 * Shows the vertical scroll bar of the text only while its lines do not fit in it.
	 * 
	 * @param text a multi-line text with a vertical scroll bar.
	 */
	public static void autoHideVerticalScrollBar(final Text text) {
		Listener listener = new Listener() {
			/*
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				// This is the height the text needs when wrapped to the current client width. The
				// bar shows only when that height exceeds the control's full height.
				int needed = text.computeSize(text.getClientArea().width, SWT.DEFAULT).y;
				text.getVerticalBar().setVisible(needed > text.getSize().y);
			}
		};
		// Resizing changes the wrap width and editing changes the lines, so either one can change
		// whether the bar is needed.
		text.addListener(SWT.Resize, listener);
		text.addListener(SWT.Modify, listener);
	}
}
