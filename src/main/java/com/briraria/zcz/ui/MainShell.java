/*
 * Runs a system-tray controller for a named operating-system service. The constructor reads
 * server.conf, and start builds the tray icon and popup menu, launches a poller and runs the SWT
 * event loop until the hidden mainShell is disposed. Every second the poller queues
 * setIconByServerStatus on the display thread, which sets the icon and the Start and Stop
 * enablement from ServerStatusListener's state. Menu and tray clicks go through doEventInThread to
 * doEvent on a worker thread, which runs net start or net stop, polls until the state changes, and
 * pushes icon updates back through syncExec.
 */
package com.briraria.zcz.ui;

import com.briraria.zcz.ui.resource.IconHolder;
import com.briraria.zcz.ui.resource.ServerStatusListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * 主窗口类，用于生成托盘图标，并且负责服务启停
 * 
 */
public class MainShell {
	
	/**
	 * 服务用来启动JMX的端口号
	 */
	private static String serverNamingPort = "";
	/**
	 * JMXServiceURL
	 */
	private static final String JMXSERVICEURL =  "service:jmx:rmi:///jndi/rmi://localhost:${serverNamingPort}/JMXConnector";
	/**
	 * JMX连接用户Credentials, from jmxUser and jmxPassword in server.conf
	 */
	private String[] jmxServerCredentials;
	
	@SuppressWarnings("unused")
	private static final String LAST_GBEAN_OBJECT_NAME = "geronimo.config:name=\"com.briraria.passsyn.server/briraria-node-server/1.0-SNAPSHOT/car\"";
	
	private MBeanServerConnection mbServerConn;
	private static boolean flag = false;
	/**
	 * 服务器配置文件
	 */
	private static final String CONFIG_FILE = "server.conf";
	/**
	 * This is set on the first start call. Every syncExec and asyncExec here posts to it, so it
	 * must be non-null before the poller or worker threads run.
	 */
	private Display display;
	@SuppressWarnings("unused")
	private Shell shell;
	/**
	 * This shell is never opened. It parents the popup menu, and its disposal ends start's event
	 * loop.
	 */
	private Shell mainShell;
	/**
	 * This stays null when the display has no system tray, because initTray returns before
	 * creating it.
	 */
	private TrayItem item;
	@SuppressWarnings("unused")
	private Browser browser;
	private Menu menu;
	/**
	 * Set by getServerConnection when a connect succeeds, and closed by closeServerConnection on
	 * exit.
	 */
	private JMXConnector jmxc ;
	// 菜单中的action条目
	private static final int MENU_START = 0;
	/**
	 * These constants index menuTexts and menuActions, and they are also item positions in the
	 * menu, because initMenu creates the items in this order.
	 */
	private static final int MENU_STOP = 1;
	private static final int MENU_EXIT = 2;
	
	// 菜单文本
	private static final String[] menuTexts = {"启动服务", "停止服务", "退出"};
	
	// 生成的服务名字
	private String serverName = "";
	
	//托盘图标上的提示文本
	private String serverToolTip = "";
	
	//菜单所指向的action
	private static final int[] menuActions = {
		MENU_START,
		MENU_STOP,
		MENU_EXIT
	}; 
	
	//服务状态检测频度（毫秒）
	private static final long checkTime = 1000L;
	
	//菜单文本到action的映射
	private Map<String,String> menuActionMap = null;
	// 服务状态侦听者
	private ServerStatusListener serverStatusListener = new ServerStatusListener();
	
	//菜单侦听者
	private SelectionListener menuSelectionListener = new MenuSelectionListener();
 
	public static void main(String[] args){
		
		MainShell mainShell = new MainShell();
		mainShell.start();
	}
 
	/**
	 * Reads server.conf from the working directory. If loading fails, an empty file is written and
	 * the defaults apply: port "", serverName "QMSBuilderServices", tooltip "", JMX user and
	 * password "".
	 */
	public MainShell() {
		Properties pt = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG_FILE)) {
			pt.load(in);
		} catch (Exception e) {
			try (FileOutputStream out = new FileOutputStream(CONFIG_FILE)) {
				// Any load exception leads here, so a file that exists but fails to parse is also
				// replaced by an empty one.
				pt.store(out, "");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// The field is static, so each new MainShell overwrites the port that every instance uses
		// in getServerConnection.
		serverNamingPort = pt.getProperty("serverNamingPort", "");
		serverName = pt.getProperty("serverName", "QMSBuilderServices");
		serverToolTip = pt.getProperty("serverToolTip", "");		
		// The JMX RMI connector takes credentials as a two-element String array of user and
		// password.
		jmxServerCredentials = new String[]{pt.getProperty("jmxUser", ""), pt.getProperty("jmxPassword", "")};
	}
	
	private void init() {
		display = Display.getDefault();
	}
	
	private void initLayout() {
		// 初始化窗口对象
		initShell();
		shell.setLayout(new FillLayout());
		
		// 初始化浏览器对象
		browser = new Browser(shell, SWT.NONE);
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				// The window title follows the page title loaded in the browser, with a fixed
				// suffix.
				shell.setText(event.title + " － ExampleSoft");
			}
		});
	}
	
	/**
	 * 初始化主窗口
	 */
	private Composite initShell() {
		shell = new Shell(display, SWT.MIN | SWT.MAX);
		shell.setImage(IconHolder.getInstance().getImage(IconHolder.icoTitle));
		return shell;
	}
 
	public void start() {
		// The listener is started before initTray, whose first isServerStarted call queries it.
		serverStatusListener.start(); 
		// Only the first start call fetches the default Display.
		if (display == null) {
			init();
		}
		mainShell = new Shell(display, SWT.MIN);
		initTray();
		// The poller never exits: it sleeps checkTime (1000 ms), then queues a refresh with
		// asyncExec so that it never waits on the UI thread. The process therefore ends through
		// System.exit in doEvent.
		new Thread() { 
			@Override
			public void run() {
			while (true) {
				try {
					sleep(checkTime);
				} catch (Exception e) {
					e.printStackTrace();	
				}
				
				Runnable refreshTask = new Runnable() {
					public void run() {
						setIconByServerStatus();		
					}
				};
				display.asyncExec(refreshTask);	
				
				}
			}
		}.start();
		
		// The thread that calls start becomes the display thread that all the queued runnables run
		// on.
		while (!mainShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}		
		}
	}
 
	/**
	 * Sets the tray icon on the display thread; from another thread, waits until it is set.
	 */
	private void setImage(final Image image) {
		display.syncExec(new Runnable() {
			public void run() {
				item.setImage(image);
			}
		});
	}
 
	private void initTray() { 
		Tray systemTray = display.getSystemTray();
		// Without a tray, neither the icon nor the menu is created.
		if (systemTray == null) {
			return;
		} 
 
		item = new TrayItem(systemTray, SWT.NONE);		
		initMenu();
 
		// Exactly one of Start and Stop is enabled, to match the service state.
		if (isServerStarted()) {
			System.out.println("server started");
			item.setImage(IconHolder.getInstance().getImage(IconHolder.icoOnline));
			menu.getItem(MENU_START).setEnabled(false);
			menu.getItem(MENU_STOP).setEnabled(true);
		} else {
			System.out.println("server stoped");
			item.setImage(IconHolder.getInstance().getImage(IconHolder.icoRed));
			menu.getItem(MENU_START).setEnabled(true);
			menu.getItem(MENU_STOP).setEnabled(false);
		} 
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// shell is set only by initShell. A left-click hides that window when it is open,
				// and otherwise acts as the Start menu item.
				if (shell != null && !shell.isDisposed()) {
					shell.setMinimized(true);
					shell.setVisible(false);
				} else {
					// The Start text maps to MENU_START in doEvent, so this takes the same path as
					// the Start menu item.
					doEventInThread(menuTexts[MENU_START]);
				}									
			}  
		});
		item.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				// Shows the popup menu on right-click or the menu key.
				menu.setVisible(true);
			}
		});  
		item.setToolTipText(serverToolTip);
	}
 
	private void initMenu() {
		menu = new Menu(mainShell, SWT.POP_UP);				
		
		// Maps each menu text to its action index as a string. This relies on menuTexts and
		// menuActions having the same order and length.
		menuActionMap = new HashMap<String, String>();
		for (int i = 0; i < menuTexts.length; i++) {
			// For example, "退出" maps to "2", which is String.valueOf(MENU_EXIT).
			menuActionMap.put(menuTexts[i], String.valueOf(menuActions[i]));
		}
			
		createMenuItem(menu,MENU_START);
		createMenuItem(menu,MENU_STOP);
		createMenuItem(menu,MENU_EXIT);
	}
 
	/**
	 * Each new item is appended, so the creation order in initMenu fixes the index that
	 * menu.getItem uses.
	 */
	private MenuItem createMenuItem(Menu parentMenu, int index) {
		MenuItem item = new MenuItem(parentMenu, SWT.PUSH);
		item.setText(menuTexts[index]);
		item.addSelectionListener(menuSelectionListener);
		return item;
	}
 
	/**
	 * Runs doEvent on a thread of its own, so that the UI thread goes on dispatching (and the icon
	 * blinks) while a start or stop waits.
	 */
	private void doEventInThread(final String menuText) {
		new Thread() {
			@Override
			public void run() {
				doEvent(menuText);
			}
		}.start();
	}

	/**
	 * Runs on the caller's thread, which for menu and tray clicks is the one doEventInThread starts:
	 * the process wait and the polling loops below block that thread until they finish, and the
	 * icon and menu are set on the display thread.
	 */
	private void doEvent(String menuText) {
		
		// menuText must be one of menuTexts, because any other text gives null here.
		String action = menuActionMap.get(menuText);
 
		if (action.equals(String.valueOf(MENU_EXIT)) ) {
			// System.exit does not return, so the return below is not reached.
			closeServerConnection();
			System.exit(0);
			return;
		} else if (action.equals(String.valueOf(MENU_START))) {
			// For a service name of "Foo" this runs "net start Foo". exec splits the command on
			// whitespace, so a name containing spaces becomes several arguments.
			String cmd = "net start " + serverName;
			Process p = null;
			try {
				p = Runtime.getRuntime().exec(cmd);
				// This blocks until net exits. The exit code is not checked, and success is judged
				// only by polling the listener.
				p.waitFor();
				waitingForServerStart();
				// A final refresh runs on the display thread, because menu items may only be
				// touched there.
				display.syncExec(new Runnable() {
					public void run() {
						setIconByServerStatus();
					}
				});
			} catch (Exception e) {
				System.out.println("server start failed!");
				e.printStackTrace();
			} 
			
		} else if (action.equals(String.valueOf(MENU_STOP))) {
			String cmd = "net stop " + serverName;
			Process p = null;
			try {
				p = Runtime.getRuntime().exec(cmd);
				p.waitFor();
				// This waits for at most 10 checks spaced one second apart, about 10 s.
				waitingForServerStop();
				display.syncExec(new Runnable() {
					public void run() {
						setIconByServerStatus();
					}
				});
			} catch (Exception e) {
				System.out.println("server stop failed!");
				e.printStackTrace();
			}			
		} 
	}
 
	private void waitingForServerStop() {
		// The loop stops at the first check that reports stopped, and it ends silently if the
		// service is still running after 10 tries.
		for (int i = 0; i < 10; i ++) {
			if (isServerStarted()) {
				sleep(checkTime);	
			} else break;
		}
	}
	
	private boolean isServerStoped() {
		// This queries the listener again rather than reusing an earlier result.
		return !isServerStarted();
	}
	
	/**
	 * Alternates the online and offline icons every 500 ms, for up to 100 rounds (about 100 s),
	 * until the service reports started.
	 */
	private void waitingForServerStart() {
		for (int i = 0; i < 100; i ++) {
			if (!isServerStarted()) {
				// setImage uses syncExec, so each icon swap waits for the display thread.
				setImage(IconHolder.getInstance().getImage(IconHolder.icoOnline));
				sleep(500L);
				setImage(IconHolder.getInstance().getImage(IconHolder.icoRed));
				sleep(500L);
			} else break;
		}
	}
	
	/**
	 * 关闭服务连接
	 */
	public void closeServerConnection() {
		// jmxc is null when no connect has succeeded. A close failure is only printed.
		if (jmxc != null) {
			try {
				jmxc.close();
			} catch (IOException e) {
				e.printStackTrace();	
			} 
		}
	}
	/**
	 * 获取JMX的服务连接
	 */
	public MBeanServerConnection getServerConnection(){
			
			MBeanServerConnection mbsc = null;
			
			try{
				JMXServiceURL serviceURL = new JMXServiceURL(JMXSERVICEURL.replace("${serverNamingPort}", serverNamingPort));
				Map<String, Object> crendialMap = new HashMap<String, Object> ();
				crendialMap.put(JMXConnector.CREDENTIALS, jmxServerCredentials);
				
				// Each successful call replaces jmxc, and closeServerConnection closes whichever
				// connector is stored.
				jmxc = JMXConnectorFactory.connect(serviceURL,crendialMap);
				mbsc = jmxc.getMBeanServerConnection();
			}catch(Exception ex){
				// 连接失败时返回null
			}
			
			// Any failure, such as a bad URL, a refused connection or rejected credentials,
			// returns null.
			return mbsc;
	}
	
	/**
	 * 检测服务是否启动
	 */
	private boolean isServerStarted() {
		try {
			// Any exception from the listener counts as stopped.
			return serverStatusListener.isServerstatus();
		} catch (Exception e) {		
			return false;
		}
	}
	
	private static void sleep(long l) {	
		try {
			// An interrupt ends the sleep early and is only printed.
			Thread.sleep(l);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Runs on the display thread, through the poller's asyncExec or doEvent's syncExec, because it
	 * touches menu items directly.
	 */
	public void setIconByServerStatus() {
		if (isServerStarted()) {
			setImage(IconHolder.getInstance().getImage(IconHolder.icoOnline));
			menu.getItem(MENU_START).setEnabled(false);
			menu.getItem(MENU_STOP).setEnabled(true);
		} 
		// This is a second, independent query, so its branch follows the state at the moment it is
		// asked.
		if (isServerStoped()) {
			setImage(IconHolder.getInstance().getImage(IconHolder.icoRed));
			menu.getItem(MENU_START).setEnabled(true);
			menu.getItem(MENU_STOP).setEnabled(false);
		}
	}
	
	/**
	 * 菜单侦听类，负责相应菜单事件
	 */
	private class MenuSelectionListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
			// do nothing
		}

		public void widgetSelected(SelectionEvent event) {			
			// The item's text is the key into menuActionMap.
			MenuItem target = (MenuItem)event.getSource();
			System.out.println(target.getText());
			// The work is handed to a new thread, so the menu click returns at once.
			doEventInThread(target.getText());		
		}	
	}
}
