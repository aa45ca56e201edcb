/*
 * Checks that the local PacketTracer setup can run an assessment before the user is allowed to
 * start one. init reads the applet parameters and starts a background thread. That thread prepares
 * an XPass, finds the executable and the authentication file, picks an IPC port, launches and
 * connects a PacketTracer, checks its version and shuts it down again, reporting each stage to a
 * VerifyProgress bound to the progress bar. The Start Assessment button is enabled only after
 * every step passes, and pressing it opens the exam page. Any failure goes through
 * handleTopLevelThrowable, which blocks the button and shows an error page chosen by the kind of
 * failure; instanceCreation must run before init, which uses the button and bar it builds.
 */
package panther.pep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import panther.util.general.Constants;
import panther.util.general.ProportionalBox;
import panther.util.general.ProportionalLayoutManager;
import panther.util.smalltalk.SimpleBlock;
import panther.util.unicon.GuaranteedAction;
import panther.util.unicon.GuaranteedActionStrict;
import panther.xp.XPass;

import pse.pt.PacketTracer;
import pse.util.general.ApplicationError;
import pse.util.general.Utilities;
import pse.util.general.VerifyProgress;

import quanevel.AbstractDelegatorApplet;
import quanevel.AppletWorker;
import quanevel.JreInfo;
import quanevel.PacketTracerLocator;

public class ExamWarningWorker implements AppletWorker {
	
	// data members - UI
	protected AbstractDelegatorApplet applet;
	protected Thread packetTracerWork;
	protected JProgressBar progressBar;
	protected JButton startAssessmentButton;
	
	// data members - functional
	protected PacketTracer packetTracer;
	protected XPass xpass;
	/**
	 * Set false by handleTopLevelThrowable and never set back; launchPacketTracer checks it before
	 * enabling the button.
	 */
	protected boolean canStartAssessment;
	protected String ptaAuthentication;
	protected String ptaLocation;
	protected String[] allowedPtVersions;
	protected String[] disallowedPtVersions;
	protected VerifyProgress verifyProgress;
	/**
	 * Limit on the version query, read from the maxptverchecktime parameter; it is multiplied by
	 * 1000, so the default of 8 becomes 8000 milliseconds.
	 */
	protected int maximumPacketTracerVersionCheckTimeInSeconds = 8;


	public ExamWarningWorker() {
		super();
		canStartAssessment = true;  // default is true until blocked by an error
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
		// Boxes are handed to ProportionalLayoutManager; the button is centred under the bar, at
		// left 5+(90-50)/2 = 25 and top 2+47+2 = 51.
		int top = 2;
		int left = 5;
		int buttonWidth  = 50;
		int buttonHeight = 47;
		int width  = 90;
		int height = 47;
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		startAssessmentButton = new JButton("Start Assessment");
		startAssessmentButton.addActionListener(this);
		startAssessmentButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		startAssessmentButton.setEnabled(false);
		applet.setLayout(new ProportionalLayoutManager());
		applet.add(progressBar,       new ProportionalBox(left,top,width,height));
		applet.add(startAssessmentButton, new ProportionalBox(left+((width-buttonWidth)/2),top+height+2,buttonWidth,buttonHeight));
		applet.setVisible(false);
	}
	
	/**
	 * Reads the applet parameters and starts the Packet Tracer check in a background thread;
	 * any failure is reported through handleTopLevelThrowable
	 */
	public void init() {
		try {
			String backgroundParameter = getParameter("backgroundcolor");
			if ( backgroundParameter != null && backgroundParameter.length() > 0) {
				try {
					// The parameter is parsed as hex RGB, so "FFFFFF" gives white; a value that
					// does not parse is ignored and the default colours stay.
					Color backgroundColor = new Color(Integer.parseInt(backgroundParameter, 16));
					applet.setBackground(backgroundColor);
					applet.getContentPane().setBackground(backgroundColor);
					progressBar.setBackground(applet.getBackground());
					startAssessmentButton.setBackground(Color.LIGHT_GRAY);
				}	catch (Throwable t) {
					Utilities.checkIgnore(t);
				}
			}
			
			String timeOutParameter = getParameter("maxptverchecktime");
			if ( timeOutParameter != null && timeOutParameter.trim().length() > 0 ) {
				try {
					maximumPacketTracerVersionCheckTimeInSeconds = Integer.parseInt(timeOutParameter);
				} catch (Throwable t) {
					Utilities.checkIgnore(t);
				}
			}
			
			try {
				// Entries are version prefixes separated by semicolons, so "5.2;5.3" gives two
				// prefixes; an empty value splits to one empty prefix, which every version starts
				// with.
				allowedPtVersions = getParameter("allowedptversions","5.2").split(";");
			} catch (Throwable t) {
				Utilities.check(t);
				allowedPtVersions = Constants.ALLOWED_PT_VERSIONS;
			}
			try {
				String disallowedVersions = getParameter("disallowedptversions","");
				// A blank value gives an empty array, so the disallowed check rejects no version.
				if ( disallowedVersions != null && disallowedVersions.trim().length() != 0 )
					disallowedPtVersions = disallowedVersions.split(";");
				else
					disallowedPtVersions = new String[0];
			} catch (Throwable t) {
				Utilities.check(t);
				disallowedPtVersions = Constants.DISALLOWED_PT_VERSIONS;
			}
			
			// Only an absent parameter takes the default; an empty one is used as it is. With both
			// defaults the authentication file is looked for at extensions/ptaplayer/ptaplayer.pta
			// under the PacketTracer home directory.
			ptaLocation     = getParameter("ptaplayerlocation","extensions/ptaplayer");
			ptaAuthentication = getParameter("ptaplayerauthentication","ptaplayer.pta");
			
			applet.setVisible(true);
			startAssessmentButton.setVisible(true);
			progressBar.setVisible(true);
			// The checks run on their own thread, so init returns as soon as that thread is
			// started.
			packetTracerWork = new Thread() {
				public void run() {
					launchPacketTracer();
				}
			};
			packetTracerWork.start();
		} catch (Throwable t) {
			handleTopLevelThrowable(t);
		}
	}

	/**
	 * Paints the button and the progress bar immediately
	 */
	public void start() {
		try {
			startAssessmentButton.paintImmediately(startAssessmentButton.getVisibleRect());
		}	catch (Throwable t) {
			Utilities.checkSwallow(t);
		}
		try {
			progressBar.paintImmediately(progressBar.getVisibleRect());
		}	catch (Throwable t) {
			Utilities.checkSwallow(t);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		try {
			// Disabling first stops a second click from opening the exam page again; xpass is
			// always set before the button can be enabled.
			startAssessmentButton.setEnabled(false);
			applet.getAppletContext().showDocument(xpass.getExamURL());
		} catch (Throwable t) {
			handleTopLevelThrowable(t);
		}
	}
	
	public void stop() {
		// start didn't start anything that needed stopping
	}
	
	public void destroy() {
		closePacketTracer();
	}
	
	protected void handleTopLevelThrowable(Throwable t) {
		canStartAssessment = false;
		// A throw from checkSwallow is caught here so that it does not on its own stop the error
		// from being reported.
		try { 
			Utilities.checkSwallow(t); 
		} catch (Throwable t2) { 
			Utilities.println("Error in checkSwallow: "+t2);
			Utilities.check(t2); 
		}
		String reason = "";
		// The tag names the failure for XPass; for example ApplicationError.NoIpcPort gives
		// "noipcport", and any throwable not listed gives "unknownjavaerror".
		if ( t instanceof ApplicationError.IpcError )
			reason = "ipcerror";
		else if ( t instanceof ApplicationError.NoIpcPort )
			reason = "noipcport";
		else if ( t instanceof ApplicationError.PacketTracerConnectTimeOut )
			reason = "ptconnecttimeout";
		else if ( t instanceof ApplicationError.PacketTracerLaunch )
			reason = "ptlaunch";
		else if ( t instanceof ApplicationError.ParameterProcessing )
			reason = "parameterprocessing";
		else if ( t instanceof ApplicationError.PacketTracerVersionProblem ) 
			reason = "ptversionproblem";
		else
			reason = "unknownjavaerror";
		simpleError(reason,t);
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// APPLET WORK
	/////////////////////////////////////////////////////////////////////////////////
	protected void launchPacketTracer() {
		try {
			// Each start/finish pair marks one stage on the progress bar, so the bar shows how far
			// the checks got before a failure.
			verifyProgress = new VerifyProgressImpl(progressBar);
			verifyProgress.begin();
			progressBar.setVisible(true);
			verifyProgress.startPreparation();
			// invokeAndWait runs the repaint on the Swing event thread and blocks this thread
			// until it is done, so the bar is drawn before the slower work begins.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() { applet.repaint(); }
			});
			xpass = new XPass();
			xpass.initialize(applet,getParameter("message"));
			verifyProgress.finishPreparation();
	
			verifyProgress.startFindPacketTracer();
			// A missing executable or authentication file is reported on its own page and ends the
			// checks with the button still disabled, without going through
			// handleTopLevelThrowable, so canStartAssessment stays true.
			if ( ! checkForPacketTracer() ) {
				// If that page cannot be shown, the Error thrown is caught below and reported
				// under "unknownjavaerror".
				noPacketTracer();
				return;
			}
			verifyProgress.finishFindPacketTracer();
	
			verifyProgress.startFindPtaFile();
			if ( ! checkPtaFile() ) {
				ptaMissing(ptaAuthentication, ptaLocation);
				return;
			}
			verifyProgress.finishFindPtaFile();
	
			verifyProgress.startFindIpcPort();
			// The port search starts at 39500; a result of zero or less means no open port was
			// found.
			int ipcPort = PacketTracer.findOpenIpcPort(39500);
			verifyProgress.finishFindIpcPort();
			if ( ipcPort <= 0 )
				throw new ApplicationError.NoIpcPort();
			packetTracer = new PacketTracer("localhost",ipcPort,true);
	
			verifyProgress.startLaunchPacketTracer();
			packetTracer.launch(applet.getLocator());
			verifyProgress.finishLaunchPacketTracer();
	
			verifyProgress.startConnectPacketTracer();
			packetTracer.connect();
			verifyProgress.finishConnectPacketTracer();
	
			verifyProgress.startCheckPacketTracerVersion();
			checkPacketTracerVersion();
			verifyProgress.finishCheckPacketTracerVersion();
	
			verifyProgress.startClosePacketTracer();
			// The PacketTracer is needed only for the checks, so it is shut down here, before the
			// user can start the assessment.
			closePacketTracer();
			verifyProgress.finishClosePacketTracer();
	
			verifyProgress.end();
			progressBar.setVisible(false);
			
			Utilities.guaranteedSleep(1000);
			if ( canStartAssessment ) 
				startAssessmentButton.setEnabled(true);
		} catch (Throwable t) {
			handleTopLevelThrowable(t);
		}
	}
	
	protected boolean checkForPacketTracer() {
		boolean answer = false;  // suspicious by default 
		try {
			PacketTracerLocator locator = applet.getLocator();
			if ( locator == null )
				answer = false;
			else
				answer = locator.executableExists();
		} catch (Throwable t) {
			Utilities.checkSwallow(t);
			answer = false;
		}
		return answer;
	}
	
	protected boolean checkPtaFile() {
		try {
			PacketTracerLocator locator = applet.getLocator();
			if ( locator == null ) { 
				return false;
			}
			File home = locator.getHomeDirectory();
			if ( home == null )
				return false;
			File directory = new File(home,ptaLocation);
		  if ( directory == null || ( ! directory.exists() ) || ( ! directory.isDirectory() )  ) {
				return false;
			}
			File ptaFile = new File(directory,ptaAuthentication);
			if ( ptaFile == null || ( ! ptaFile.exists() ) ) {
				return false;
			} 
			return true;
		} catch (Throwable t) {
			Utilities.checkSwallow(t);
			return false;
		}
	}

	/**
	 * Throws an exception on an error related to the version of PacketTracer
	 */
	protected void checkPacketTracerVersion() {
		// The version query runs through GuaranteedActionStrict with the configured limit in
		// milliseconds; the order of the checks below decides which error is thrown.
		SimpleBlock innerWork = new SimpleBlock() { 
			public Object evaluate() throws Exception {
				return packetTracer.getVersion();
			} 
		};
		GuaranteedAction versionCheck =
			new GuaranteedActionStrict("get packet tracer version",maximumPacketTracerVersionCheckTimeInSeconds*1000,innerWork,true); 
		versionCheck.run();
		// A time-out is reported as a connection time-out; a failed query or a null version is
		// reported as a version problem.
		if ( versionCheck.timedOut() )
			throw new ApplicationError.PacketTracerConnectTimeOut();
		if ( ! versionCheck.isSuccessful() ) 
			throw new ApplicationError.PacketTracerVersionProblem();
		String version = (String) versionCheck.getReturnValue();
		if ( version == null )
			throw new ApplicationError.PacketTracerVersionProblem();
		// The version is recorded before it is judged, so a rejected version is still stored.
		JreInfo.soleInstance().ptVersion().setValue(version); 
		Utilities.println("\n\nPT Version = <"+version+">\n");
		for ( int i = 0; i < disallowedPtVersions.length; i++ ) {
			if ( version.startsWith(disallowedPtVersions[i]) ) {
				throw new ApplicationError.PacketTracerVersionProblem();
			}
		}
		for ( int i = 0; i < allowedPtVersions.length; i++ ) {
			if ( version.startsWith(allowedPtVersions[i]) ) {
				return;
			}
		}
		throw new ApplicationError.PacketTracerVersionProblem();	
	}

	/**
	 * The null check makes repeat calls harmless: the field is cleared even when shutDown throws,
	 * and the three-second wait happens only when a PacketTracer was open. After a successful
	 * check the field is already null, so destroy does nothing.
	 */
	protected void closePacketTracer() {
		if ( packetTracer != null ) {
			try {
				packetTracer.shutDown();
			}  catch (Throwable t) {
				Utilities.checkSwallow(t);
			}
			packetTracer = null;
			Utilities.guaranteedSleep(3000);
		}
	}

	protected String getParameter(String key) {
		return applet.getParameter(key);
	}
	
	protected String getParameter(String key, String defaultValue) {
		String value = getParameter(key);
		return (value == null ? defaultValue : value);
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// UTILITIES
	/////////////////////////////////////////////////////////////////////////////////
	protected void noPacketTracer() {
		// The three reporting helpers share one order: end the progress, hide the bar, shut the
		// PacketTracer down, then show a page through XPass. If the page cannot be shown they
		// throw an Error, because no other way is left to tell the user.
		if ( verifyProgress != null )
			verifyProgress.end();
		progressBar.setVisible(false);
		closePacketTracer();
		try {
			applet.getAppletContext().showDocument(xpass.getNoPacketTracerURL());
		} catch (Throwable t) {
			Utilities.check(t);
			throw new Error("Unable to continue processing; no way to report error: No Packet Tracer.\nMessage ID: AP-EW-003",t);
		}
	}
	
	protected void ptaMissing(String ptaAuthentication, String ptaLocation) {
		if ( verifyProgress != null )
			verifyProgress.end();
		progressBar.setVisible(false);
		closePacketTracer();
		try {
			applet.getAppletContext().showDocument(xpass.getPtaMissingURL(ptaAuthentication, ptaLocation));
		} catch (Throwable t) {
			Utilities.check(t);
			throw new Error("Unable to continue processing; no way to report error: PTA Missing.\nMessage ID: AP-EW-001",t);
		}
	}
	
	protected void simpleError(String errorTag, Throwable originalProblem) {
		if ( verifyProgress != null )
			verifyProgress.end();
		progressBar.setVisible(false);
		closePacketTracer();
		try {
			// xpass is null if the failure came before launchPacketTracer created it, as in init;
			// the call then fails and the Error below is thrown.
			xpass.reportGeneralError(applet.getDocumentBase(),errorTag, originalProblem);
			applet.getAppletContext().showDocument(xpass.getGeneralErrorURL(applet.getDocumentBase(),errorTag, originalProblem));
		} catch (Throwable t) {
			Utilities.check(t);
			throw new Error("Unable to continue processing; no way to report error: "+errorTag+".\nMessage ID: AP-EW-002",t);
		}
	}

}
