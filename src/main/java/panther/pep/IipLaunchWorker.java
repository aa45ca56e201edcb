/*
 * Shows one button that opens the student's PKA in a newly launched PacketTracer. init reads the
 * background colour and builds an XPass from the "message" parameter. Each click then launches a
 * PacketTracer on a port searched from 39000, connects to it, parses the session XML from XPass
 * into a Result and loads the latest PKA bytes into it. instanceCreation must come before init,
 * which colours the button it creates.
 */
package panther.pep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;

import panther.util.general.Constants;
import panther.xp.XPass;

import pse.pt.PacketTracer;
import pse.result.Result;
import pse.util.general.Utilities;

import quanevel.AbstractDelegatorApplet;
import quanevel.AppletWorker;

public class IipLaunchWorker implements AppletWorker {
	
	// data members - UI
	protected AbstractDelegatorApplet applet;
	
	// data members - functional
	protected XPass xpass;
	/**
	 * Replaced on each click by the newly launched instance.
	 */
	protected PacketTracer packetTracer;
	protected JButton launchButton;


	public IipLaunchWorker() {
		super();
	}
		
	/////////////////////////////////////////////////////////////////////////////////
	// APPLET LIFE CYCLE METHODS
	/////////////////////////////////////////////////////////////////////////////////
	public void setApplet(AbstractDelegatorApplet theApplet) {
		applet = theApplet;
	}
	
	public String getBuildVersion() {
		return "jackrabbit014";
	}

	public Date getLoadDate() {
		return Constants.LOAD_DATE;
	}

	public void instanceCreation() {
		launchButton = new JButton("Launch Student's PKA");
		launchButton.addActionListener(this);
		launchButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		launchButton.setEnabled(true);
		applet.add(launchButton);
		applet.setVisible(false);
	}
	
	public void init() {
		String backgroundParameter = getParameter("backgroundcolor");
		// An absent or empty value leaves the default colours; a value that is not hex is ignored.
		if ( backgroundParameter != null && backgroundParameter.length() > 0) {
			try {
				Color backgroundColor = new Color(Integer.parseInt(backgroundParameter, 16));
				applet.setBackground(backgroundColor);
				applet.getContentPane().setBackground(backgroundColor);
				launchButton.setBackground(Color.LIGHT_GRAY);
			}	catch (Throwable t) {
				Utilities.checkIgnore(t);
			}
		}
		xpass = new XPass();
		xpass.initialize(applet,getParameter("message"));
		applet.setVisible(true);
	}

	public void start() {
	}

	/**
	 * Runs on the Swing event thread, so the window does not respond until the launch, connect and
	 * load finish.
	 */
	public void actionPerformed(ActionEvent evt) {
			launchPacketTracer();
	}
	
	public void stop() {
		// nothing to do  :  start didn't start anything that needed stopping
	}
	
	public void destroy() {
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////
	// APPLET WORK
	/////////////////////////////////////////////////////////////////////////////////
	protected void launchPacketTracer() {
		try {
			int ipcPort = PacketTracer.findOpenIpcPort(39000);
			packetTracer = new PacketTracer("localhost",ipcPort,false);
			packetTracer.launch(applet.getLocator());
			packetTracer.connect();
			// The session XML is parsed only after the PacketTracer is connected, so a parse
			// failure also shuts that PacketTracer down in the catch below.
			Result result = initializeResult(xpass.getSessionXml());
			byte[] buffer = result.getLatestPkaBytes();
			packetTracer.loadBytes(buffer,"Academy Connection Assessment");
		} catch (Throwable t) {
			// Every failure in the launch, connect, parse or load ends here: the Packet Tracer it
			// started is shut down and the user is told.
			Utilities.checkSwallow(t);
			if (packetTracer != null) {
				try {
					packetTracer.shutDown();
				} catch (Throwable t2) {
					Utilities.checkSwallow(t2);
				}
			}
			quanevel.Utilities.warn(applet, "Unable To Launch", "The student's PKA couldn't be opened in Packet Tracer: " + t);
		}
	}
	
	/**
	 * Any parse failure is wrapped in an Error, so the caller's Throwable catch reports it like a
	 * launch failure; "Downloaded XML" is passed as the label for the read.
	 */
	protected Result initializeResult(String originalXml) throws Exception {
		Result answer = new Result();
		try {
			answer.read("Downloaded XML",originalXml);
		}	catch (Throwable t) {
			throw new Error("Unable to parse session XML", t);
		}
		return answer;
	}
	
	protected String getParameter(String key) {
		return applet.getParameter(key);
	}
	
}
