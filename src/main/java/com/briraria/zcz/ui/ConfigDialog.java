/*
 * Shows a modal text-entry dialog and returns what the user typed. open builds a shell from the
 * parent and style, lets createContents lay out the message label, a text field and the OK and
 * Cancel buttons, then runs its own event loop until the shell is disposed. The button handlers
 * write the shared input field before closing the shell, so open returns the typed text on OK,
 * null on Cancel, and the current input value (initially "") when the window is closed any other
 * way.
 */
package com.briraria.zcz.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 输入服务器地址对话框
 */
public class ConfigDialog extends Dialog { 
	/**
	 * 提示信息
	 */
	private String message;
	/**
	 * 输入的字符串
	 */
	private String input = "";
 
	public ConfigDialog (Shell parent) {
		// The default style gives a titled, trimmed window that blocks input to the application's
		// other windows until it closes.
		this (parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	} 
	
	public ConfigDialog (Shell parent, int style) {
		super(parent, style);
		setText("设置服务器地址");
		setMessage("请输入服务器地址：");
	}	
	
	public String getMessage() {
		return message;
	}	 

	public void setMessage(String message) {
		this.message = message;
	}	 
	
	public String getInput() {
		return input;
	}	 
	
	public void setInput(String input) {
		this.input = input;
	}	 
	
	public String open (){
		 Shell shell = new Shell(getParent(), getStyle());
		 shell.setSize(800, 200);
		 shell.setText(getText());
		 createContents(shell);
		 // pack replaces the size set above with the layout's preferred size: the 200-pixel text
		 // width hint plus the 20-pixel margins.
		 shell.pack();

		 shell.open();
		 Display display = getParent().getDisplay();
		 // This nested loop keeps open from returning until the shell is disposed, so open must be
		 // called on the display thread.
		 while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		 }

		 return input;
	 }
 
	private void createContents(final Shell shell) {
		 // Two equal-width columns: the title and the text field span both, and OK and Cancel
		 // split the last row.
		 GridLayout gridLayout = new GridLayout(2,true);
		 
		 gridLayout.marginTop = 20;
		 gridLayout.marginLeft = 20;
		 gridLayout.marginRight = 20;
		 gridLayout.marginBottom = 20;
		 shell.setLayout(gridLayout);
		 
		 Label title = new Label(shell, SWT.NONE);  
		 title.setText(message);
		 GridData titleData = new GridData();
		 titleData.horizontalSpan = 2;
		 title.setLayoutData(titleData);
		 
		 final Text text = new Text(shell, SWT.BORDER);
		 GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		 gridData.horizontalSpan = 2;
		 gridData.widthHint = 200;
		 text.setLayoutData(gridData);
		 
		 // An empty label that fills a full row between the text field and the buttons.
		 Label space = new Label(shell, SWT.PUSH);
		 space.setLayoutData(gridData);
		 
		 Button okButton = new Button(shell, SWT.PUSH); 
		 okButton.setText("确定");
		 GridData okData = new GridData(GridData.FILL_HORIZONTAL);
		 okButton.setLayoutData(okData);
		 okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The text is read before closing, because closing disposes the Text widget.
				input = text.getText();
				shell.close();
			}
		});
		 
		 Button cancleButton = new Button(shell, SWT.PUSH); 
		 cancleButton.setText("取消");
		 GridData cancelData = new GridData(GridData.FILL_HORIZONTAL);
		 cancleButton.setLayoutData(cancelData);
		 cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result lets the caller tell Cancel apart from OK with an empty field,
				// which returns "".
				input = null;
				shell.close();
			}
		 });
		 
		 // Pressing Enter in the dialog acts as OK.
		 shell.setDefaultButton(okButton);
	}
}
