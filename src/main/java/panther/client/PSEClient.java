/*
 * Shows a fixed-size window with a read-only log area and Clear and Quit buttons, then creates and
 * starts a MarvelIipServer that logs through this window as its Logable. Closing the window and
 * pressing Quit both end in shutdown, which interrupts the server and ends the process.
 */
package panther.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import panther.program.MarvelIipServer;

/*
 * Window with a log text area and Clear/Quit buttons; run() starts the Marvel IIP server,
 * which logs through this window.  Closing the window exits the program.
 */
public class PSEClient 
extends JFrame 
implements WindowListener, ActionListener, Logable {

	/**
	 * Stays null if run fails before creating the server, which is why shutdown checks it.
	 */
	protected MarvelIipServer  marvelServer;
	
	protected JScrollPane scrollPane;
	protected JTextArea    output;
	
	final static long serialVersionUID = 1L;
	
	public PSEClient() {
		super("PSE Client v1.0.1");
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(500,300));
		// With no layout manager each child is placed by hand: the scroll pane takes the top 270
		// pixels of the 500x300 panel, and the two buttons share the 30-pixel strip below it.
		panel.setLayout(null);
		add(panel);
		
		// Disposing instead of exiting lets windowClosed fire, and that handler calls shutdown, so
		// closing the window still ends the process.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(this);
		
		output = new JTextArea();
		output.setEditable(false);
		output.setFont(new Font("Courier New",Font.PLAIN,14));
		scrollPane = new JScrollPane(output);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setSize(500,270);
		scrollPane.setLocation(0,0);
		panel.add(scrollPane);
		
		JButton clearButton = new JButton("Clear");
		clearButton.setLocation(2,270);
		clearButton.setSize(247,30);
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		panel.add(clearButton);
		
		JButton quitButton = new JButton("Quit");
		quitButton.setLocation(250,270);
		quitButton.setSize(248,30);
		quitButton.setActionCommand("quit");
		quitButton.addActionListener(this);
		panel.add(quitButton);
		
		pack();
		setVisible(true);
		setResizable(false);
	}
		
	public void run() {
		try {
			marvelServer = new MarvelIipServer();
			marvelServer.register(this);
			marvelServer.start();
			}
		catch (Exception e) { log("Unable to start the Marvel IIP Server: "+e); }
	}

	public void windowClosed(WindowEvent e)       { shutdown(); }
	public void windowActivated(WindowEvent e)    { }
	public void windowClosing(WindowEvent e)      { }   
	public void windowDeactivated(WindowEvent e)  { }
	public void windowDeiconified(WindowEvent e)  { }
	public void windowIconified(WindowEvent e)    { }
	public void windowOpened(WindowEvent e)       { }

	public void actionPerformed(ActionEvent e) { 
		if ( e.getActionCommand().equals("quit") ) {
			this.dispose();
			shutdown();
		}
		else if ( e.getActionCommand().equals("clear") ) 
			output.setText(null);
	}

	/**
	 * Synchronized so that one message's append and console echo finish before another caller's
	 * message begins.
	 */
	public synchronized void log(String message) {
		output.append(message+"\n");
		System.out.println(message);
	}

	/**
	 * System.exit in the finally block runs even when interrupting the server throws, so the
	 * return in the catch cannot keep the process alive; the error is only printed.
	 */
	public void shutdown() {
		try {
			if ( marvelServer != null ) 
				marvelServer.interrupt();
		}
		catch (Throwable t) {
			System.out.println( "Error on shutting down Marvel IIP Server: "+t);
			return;
		}
		finally {
			System.exit(0);
		}
	}

	public static void main(String[] args) {
		System.out.println("PSEClient");
		new PSEClient().run();
	}
		
}
