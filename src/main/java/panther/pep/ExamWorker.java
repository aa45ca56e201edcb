/*
 * Runs one timed assessment inside an applet. It builds a small Swing panel, fetches the session
 * XML from XPass, starts and connects to a local PacketTracer instance on an IPC port, and loads
 * the activity bytes. It then runs a one-second countdown timer and a periodic autosave timer.
 * Submit and interrupt both stop the timers and hand the work to a background thread, which saves
 * results to XPass, closes PacketTracer and sends the browser to a result page. The flags
 * timersOn, packetTracerClosed, submitNeedsPt, finalSaveDone and submittedSuccessfully are shared
 * by the button, timer, watcher and worker threads. Calls must come in the order setApplet,
 * instanceCreation, init, start, since each step uses fields the one before it sets.
 */
package panther.pep;

import apicore.ptmp.PTSessionClosedError;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import panther.util.general.Constants;
import panther.util.general.NoTricksTimerThread;
import panther.util.general.ProportionalBox;
import panther.util.general.ProportionalLayoutManager;
import panther.util.general.WatcherThread;
import panther.util.smalltalk.SimpleBlock;
import panther.util.unicon.GuaranteedAction;
import panther.util.unicon.GuaranteedActionStrict;
import panther.xp.XPass;

import pse.core.PantherEngine;
import pse.pt.PacketTracer;
import pse.result.IosLog;
import pse.result.Result;
import pse.result.Session;
import pse.result.SessionEnd;
import pse.result.SittingEnd;
import pse.result.SittingStart;
import pse.util.general.ApplicationError;
import pse.util.general.InterruptProgress;
import pse.util.general.InterruptProgressHandler;
import pse.util.general.LaunchProgress;
import pse.util.general.SubmitProgress;
import pse.util.general.ThreadUtils;
import pse.util.general.Utilities;

import quanevel.AbstractDelegatorApplet;
import quanevel.AppletWorker;
import quanevel.JreInfo;

/**
 * The worker passes itself to addActionListener for both buttons, so through AppletWorker it must
 * also be an ActionListener; button clicks arrive in actionPerformed.
 */
public class ExamWorker
    implements AppletWorker
{

    //////////////////////////////////////////////////////////////

    public ExamWorker()
        {
        }

    //////////////////////////////////////////////////////////////
    // public methods

    public void setApplet(AbstractDelegatorApplet value) {

        applet = value;

        // The overlay pane shows HTML on a grey with alpha 100 of 255, so the applet stays faintly
        // visible behind the warnings. It becomes the applet's glass pane, hidden until
        // showGlassPaneMessage turns it on and hideGlassPaneMessage turns it off again.
        overlayMessagePane = new JEditorPane();
        overlayMessagePane.setContentType("text/html");
        Color paneBg = new Color(215, 215, 215, 100);
        overlayMessagePane.setBackground(paneBg);
        JScrollPane jsp = new JScrollPane(overlayMessagePane);
        jsp.setBackground(paneBg);
        applet.setGlassPane(jsp);
        applet.getGlassPane().setVisible(false);

        }

    /**
     * Get the given build version string.
     */

    public String getBuildVersion() {
        return "jackrabbit014";
        }

    /**
     * Get the given load date.
     */

    public Date getLoadDate() {
        return Constants.LOAD_DATE;
        }

    public void instanceCreation() {

        // Both buttons start disabled. Only launchPacketTracer enables them, after pantherResult
        // and packetTracer exist and the activity has loaded, so a click can never reach submit or
        // interrupt before those fields are set.
        submitButton = new JButton("Submit Assessment");
        submitButton.addActionListener(this);
        submitButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        submitButton.setEnabled(false);

        interruptButton = new JButton("Save Assessment and Continue Later");
        interruptButton.addActionListener(this);
        interruptButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        interruptButton.setEnabled(false);

        timeLabel = new JLabel("Time Remaining: ...");
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL);

        // The four widgets are stacked at vertical positions 2, 27, 52 and 76, each with height
        // 22. The label and both buttons sit at x 25 with width 50, and the progress bar is wider,
        // at x 5 with width 90.
        applet.setLayout(new ProportionalLayoutManager());
        applet.add(timeLabel, new ProportionalBox(25, 2, 50, 22));
        applet.add(submitButton, new ProportionalBox(25, 27, 50, 22));
        applet.add(interruptButton, new ProportionalBox(25, 52, 50, 22));
        applet.add(progressBar, new ProportionalBox(5, 76, 90, 22));
        
        // The panel stays hidden until init has applied colours and initialized XPass.
        applet.setVisible(false);

        }

    /**
     * Initialization method.
     */

    public void init() {

        try {

            // The parameter is read as hexadecimal RGB: for example "336699" parses to 0x336699.
            // Text that does not parse throws inside the inner try and goes to checkIgnore, so the
            // default colours stay and init carries on.
            String bg = getParameter("backgroundcolor");
            if ((bg != null) && (bg.length() > 0)) {
                try {
                    Color color = new Color(Integer.parseInt(bg, 16));
                    applet.setBackground(color);
                    applet.getContentPane().setBackground(color);
                    submitButton.setBackground(Color.LIGHT_GRAY);
                    interruptButton.setBackground(Color.LIGHT_GRAY);
                    timeLabel.setBackground(applet.getBackground());
                    progressBar.setBackground(applet.getBackground());
                    }
                catch (Throwable thr) {
                    Utilities.checkIgnore(thr);
                    }
                }

            // customize the max time waiting for PKA version check

            String maxPkaLoadTime = getParameter("maxpkaloadtime");
            // The value is in seconds and is used twice: times 1000 as the strict load timeout,
            // and as the number of one-second isPka polls after the load. Empty or non-numeric
            // text keeps the default of 120.
            if ((maxPkaLoadTime != null) && (maxPkaLoadTime.trim().length() > 0)) {
                try {
                    maximumPkaLoadTimeInSeconds = Integer.parseInt(maxPkaLoadTime);
                    }
                catch (Throwable thr) {
                    Utilities.checkIgnore(thr);
                    }
                }

            // create XPass instance

            xpass = new XPass();
            // XPass must be initialized here, before start, because createTimers reads its
            // autosave delay and the launch thread calls getSessionXml on it.
            xpass.initialize(applet, getParameter("message"));

            applet.setVisible(true);
            submitButton.setVisible(true);
            interruptButton.setVisible(true);
            timeLabel.setVisible(true);
            progressBar.setVisible(true);
            
            }
        catch (Throwable thr) {
            // launchCompleted is still false at this point, so handleTopLevelThrowable never
            // ignores a failure here; it maps the failure to an error code and ends the session.
            handleTopLevelThrowable(thr);
            }

        }

    /**
     * Starting method.
     */

    public void start() {

        try {
            // Each widget is repainted synchronously in its own try, so a failed paint of one
            // widget does not stop the others or the launch below.
            submitButton.paintImmediately(submitButton.getVisibleRect());
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            }

        try {
            interruptButton.paintImmediately(interruptButton.getVisibleRect());
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            }

        try {
            timeLabel.paintImmediately(timeLabel.getVisibleRect());
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            }

        try {
            progressBar.paintImmediately(progressBar.getVisibleRect());
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            }

        try {

            // launch Packet Tracer in its own thread
            Thread thread = new Thread() {
                public void run() {
                    launchPacketTracer();
                    }
                };
            thread.start();

            createTimers();
            packetTracerWatcher = createPacketTracerWatcher();
            packetTracerWatcher.start();

            // launchpackettracer() will enable the buttons
            // after PT finishes launching

            }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }

        }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            // The source is matched by identity against the two buttons created in
            // instanceCreation; any other source is only logged.
            if (e.getSource() == submitButton) {
                submit(false);
                }
            else if (e.getSource() == interruptButton) {
                interrupt();
                }
            else {
                Utilities.println("ExamApplet received event " + e + " from unknown source " + e.getSource());
                }
            }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }

        }

    /**
     * Stopping method.
     */

    public void stop() {
        try {
            // This is the same sequence as destroy. exiting stops the timers and lets PacketTracer
            // be closed, then a final autosave is attempted only while XPass answers, and then
            // PacketTracer is shut down. After a finished submit or interrupt, makeFinalAutoSave
            // does nothing because its flags are set.
            exiting();
            if (xpassAvailable()) {
                makeFinalAutoSave(false);
                }
            closePacketTracer();
            }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }
        }

    /**
     * Destruction method.
     */

    @Override
    public void destroy() {

        try {
            exiting();
            if (xpassAvailable()) {
                makeFinalAutoSave(false);
                }
            closePacketTracer();
            }
        catch (Throwable thr) {
            // Unlike stop, failures here go only to Utilities.check and never open the error page.
            Utilities.check(thr);
            }

        }

    //////////////////////////////////////////////////////////////
    // protected methods

    protected void allowCloseWindow() {

        warn("Unable To Close Window", "We are unable to close your browser window at this time.\n"
            +"You will have to use Task Manager to close it,\n"
            +"or it will be closed when you shut down your computer.");

        }

    protected void autoSave(boolean shutdown)
        throws Exception {

        // This overload reports progress through a plain InterruptProgressHandler;
        // interruptPacketTracer calls the other overload so progress shows on the bar.
        autoSave(shutdown, new InterruptProgressHandler());

        }

    protected void autoSave(boolean shutdown, InterruptProgress progress)
        throws Exception {

        // Nothing is saved unless PacketTracer reports a loaded activity through isPka, so an
        // autosave during a broken launch sends nothing.
        if (!packetTracer.isPka()) {
            return;
            }

        progress.startCloseSession();

        Session session = pantherResult.getSession();

        Calendar clientTime = Calendar.getInstance();

        long timeAllowed = session.getTimeAllowed();
        long curTimeRemaining = getCurrentTimeRemaining();
        // Time used is derived from the session's allowance: with 3,600,000 ms allowed and
        // 2,700,000 ms remaining, timeUsed is 900,000 ms.
        long timeUsed = (timeAllowed - curTimeRemaining);

        SittingEnd sittingEnd = new SittingEnd();
        sittingEnd.setClientTime(clientTime);
        sittingEnd.setServerTimeForFillIn();
        sittingEnd.setTimeRemaining(curTimeRemaining);
        sittingEnd.setTimeUsed(timeUsed);

        progress.finishCloseSession();

        // The IOS log is gathered against startingLog, the log the downloaded session held at
        // launch.
        IosLog log = packetTracer.getIosLog(progress, startingLog);

        progress.startWorkProductExtractionBytes();
        byte[] bytes = packetTracer.extractBytes();
        progress.finishWorkProductExtractionBytes();

        Throwable error = null;
        String xml = null;

        // The result's changes and its XML snapshot happen while this thread holds the result's
        // monitor. The periodic autosave thread and the interrupt thread therefore cannot
        // interleave their changes to the shared result within this block.
        synchronized (pantherResult) {

        pantherResult.noteAutoSave(bytes, log, Calendar.getInstance());

        // The sitting end is added only so that it appears in this XML. For a regular autosave it
        // is removed again below, so the live session stays open. For a shutdown save it stays,
        // recording that the sitting closed.
        session.addEvent(sittingEnd);

        progress.startXmlGeneration();
        xml = pantherResult.toXmlStringWithDocType();
        progress.finishXmlGeneration();

        // reset the PT log
        pantherResult.getWorkProduct().setIosLog(startingLog);

        if (!shutdown) {
            session.removeEvent(sittingEnd);
            }

        } // end synchronized (pantherResult)

        // The XML is sent after the lock is released. If sending fails, xpassUnavailable runs on
        // this same thread and blocks it in a modal dialog until the user chooses to reconnect or
        // stop.
        progress.startXmlSubmission();
        try {
            xpass.putAutoSaveXml(xml);
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            xpassUnavailable(thr);
            }
        progress.finishXmlSubmission();

        }

    protected void autoSaveElapsed(long autoSaveDelay) {

        // This runs on the autosave timer thread and does nothing once timersOn is false or XPass
        // is down. The delay argument is not consulted.
        if (timersOn) {
            try {
                if (xpassAvailable()) {
                    autoSave(false);
                    }
                }
            catch (Throwable thr) {
                handleTopLevelThrowable(thr);
                }
            }

        }

    protected void closePacketTracer() {

        // The flag is set before shutdown. That way the watcher's check and packetTracerClosed
        // treat the closing process as expected and do not prompt for a relaunch.
        packetTracerClosed = true;

        if (packetTracerWatcher != null) {
            packetTracerWatcher.halt();
            }

        if ((packetTracer != null) && (packetTracer.isUp())) {
            try {
                // If a graceful shutdown fails, enableClose is tried so the user can at least
                // close PacketTracer by hand.
                packetTracer.shutDown();
                }
            catch (Throwable thr) {
                Utilities.checkSwallow(thr);
                try {
                    packetTracer.enableClose();
                    }
                catch (Throwable thrx) {
                    Utilities.check(thrx);
                    }
                }
            }

        // Once this is null, packetTracerAvailable returns false and any later exiting skips
        // enableClose.
        packetTracer = null;

        }

    protected boolean confirm(String title, String[] message) {
        try {

        showGlassPaneMessage("<h1>Warning!</h1>\n<p>There is a dialog box that requires your input.</p>\n<p >If you can't see it,click this window and the dialog box should appear.</p>\n<p>If that doesn't work, try minimizing windows until the dialog box becomes visible.</p>\n");
        // The dialog is modal, so setVisible blocks the calling thread until the user answers. The
        // glass-pane hint stays up the whole time and is removed in the finally block even if the
        // dialog throws.
        JOptionPane jop = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        JDialog jd = jop.createDialog(null, title);
        jd.setAlwaysOnTop(true);
        jd.setVisible(true);
        jd.toFront();
        Object result = jop.getValue();
        // Closing the dialog without a choice leaves a null value, which counts as no; only
        // YES_OPTION returns true.
        int resultInt = JOptionPane.NO_OPTION;
        if ((result != null) && (result instanceof Integer)) {
            resultInt = (Integer) result;
            }
        return (resultInt == JOptionPane.YES_OPTION);
            
            }
        finally {
            hideGlassPaneMessage();
            }

        }

    protected WatcherThread createPacketTracerWatcher() {
        return new WatcherThread() {
            // The watcher disables itself before reporting, so a dead instance is reported once
            // per enable. launchPacketTracer enables it again after a relaunch succeeds.
            protected void checkAction()
                throws Exception {
                if (!packetTracer.testIfUp()) {
                    disable();
                    packetTracerClosed();
                    }
                }
            };
        }

    protected void createTimers() {

        // Any existing timer is told to stop before it is replaced, so a relaunch from
        // packetTracerClosed does not leave two countdowns adding time. The stop check inside
        // doWork keeps a tick already under way after shouldStop from doing work.
        if (secondTimer != null) {
            secondTimer.shouldStop();
            }
        secondTimer = new NoTricksTimerThread(1000) {
            @Override
            public void doWork(long elapsed) {
                if (!stop) {
                    secondElapsed(elapsed);
                    }
                }
            };
        // Daemon timers do not keep the JVM alive once the applet's other threads have ended.
        secondTimer.setDaemon(true);
        secondTimer.start();

        if (autoSaveTimer != null) {
            autoSaveTimer.shouldStop();
            }
        // The autosave period comes from XPass in the same unit as the 1000 used for the
        // per-second timer.
        autoSaveTimer = new NoTricksTimerThread(xpass.getAutoSaveDelay()) {
            @Override
            public void doWork(long elapsed) {
                if (!stop) {
                    autoSaveElapsed(elapsed);
                    }
                }
            };
        autoSaveTimer.setDaemon(true);
        autoSaveTimer.start();

        }

    protected void destroyTimers() {

        // Each timer is stopped in its own try and its field set to null, so calling this twice,
        // or from several exit paths, is harmless.
        if (secondTimer != null) {
            try {
                secondTimer.shouldStop();
                }
            catch (Throwable thr) {
                Utilities.check(thr);
                }
            secondTimer = null;
            }

        if (autoSaveTimer != null) {
            try {
                autoSaveTimer.shouldStop();
                }
            catch (Throwable thr) {
                Utilities.check(thr);
                }
            autoSaveTimer = null;
            }

        }

    /**
     * exiting is reached from stop, destroy, the end of submit and interrupt, xpassUnavailable,
     * reconnectToXpass and simpleError. Clearing timersOn first means later timer ticks do
     * nothing, and it makes handleTopLevelThrowable ignore further errors once a launch has
     * completed.
     */
    protected void exiting() {

        // this routine is called to handle all types
        // of exiting

        timersOn = false;
        submitButton.setEnabled(false);
        interruptButton.setEnabled(false);

        destroyTimers();

        if (progressBar != null) {
            progressBar.setVisible(false);
            }

        // enableClose is sent only while the instance is connected, not marked closed, and
        // answering isUp.
        if (packetTracerAvailable()) {
            try {
                packetTracer.enableClose();
                }
            catch (Throwable thr) {
                Utilities.check(thr);
                }
            }

        }

    protected boolean finalSave()
        throws Exception {

        // finalSave returns false, and so counts as unscorable, when no activity is loaded. Unlike
        // autoSave, it adds a sitting end and a session end with the same time values and never
        // removes them.
        if (!packetTracer.isPka()) {
            return false;
            }

        submitProgress.startCloseSession();

        Session session = pantherResult.getSession();
        Calendar clientTime = Calendar.getInstance();

        long timeAllowed = session.getTimeAllowed();
        long curTimeRemaining = getCurrentTimeRemaining();
        long timeUsed = (timeAllowed - curTimeRemaining);

        SittingEnd sittingEnd = new SittingEnd();
        sittingEnd.setClientTime(clientTime);
        sittingEnd.setServerTimeForFillIn();
        sittingEnd.setTimeRemaining(curTimeRemaining);
        sittingEnd.setTimeUsed(timeUsed);

        session.addEvent(sittingEnd);

        SessionEnd sessionEnd = new SessionEnd();
        sessionEnd.setClientTime(clientTime);
        sessionEnd.setServerTimeForFillIn();
        sessionEnd.setTimeRemaining(curTimeRemaining);
        sessionEnd.setTimeUsed(timeUsed);

        session.addEvent(sessionEnd);

        submitProgress.finishCloseSession();

        PantherEngine engine = new PantherEngine();
        // The engine builds a scored Result from the closed session, the starting log and the live
        // PacketTracer. A null result means the work could not be scored.
        Result result = engine.extractResult(session, startingLog, packetTracer, submitProgress);

        // Once extraction has finished, PacketTracer is no longer needed. If the connection drops
        // after this point, packetTracerClosed's guard is false (timersOn is already false), so no
        // relaunch prompt appears during the upload.
        submitNeedsPt = false;

        if (result == null) {

            submitProgress.startXmlGeneration();
            // When unscorable, the whole session result, not a scored result, is sent through
            // putUnscorableXml.
            String pantherResultXml = pantherResult.toXmlStringWithDocType();
            submitProgress.finishXmlGeneration();

            submitProgress.startXmlSubmission();
            try {
                xpass.putUnscorableXml(pantherResultXml);
                }
            catch (Throwable thr) {
                Utilities.checkSwallow(thr);
                xpassUnavailable(thr);
                }
            submitProgress.finishXmlSubmission();

            }
        else {

            submitProgress.startXmlGeneration();
            String resultXml = result.toXmlStringWithDocType();
            submitProgress.finishXmlGeneration();

            submitProgress.startXmlSubmission();
            try {
                xpass.putResultXml(resultXml);
                }
            catch (Throwable thr) {
                Utilities.checkSwallow(thr);
                xpassUnavailable(thr);
                }
            submitProgress.finishXmlSubmission();
            }

        // submitPacketTracer uses this to choose between the submit URL and the unscorable URL.
        return (result != null);

        }

    protected long getCurrentTimeRemaining() {
        // Remaining time is the figure at launch minus ticks added since: 1,800,000 − 60,000 gives
        // 1,740,000 ms. It can go below zero once the elapsed time passes the start value, and
        // secondElapsed treats any value of zero or less as expired.
        return (timeRemainingAtStart - timeElapsedDuringThisSession);
        }

    protected String getParameter(String name) {
        return applet.getParameter(name);
        }

    protected void handleTopLevelThrowable(Throwable thr) {

        // errors raised after the exam has already ended are ignored

        if (launchCompleted && !timersOn) {
            return;
            }

        try {
            Utilities.checkSwallow(thr);
            }
        catch (Throwable thr2) {
            Utilities.println("Error in checkSwallow: "+thr2);
            Utilities.check(thr2);
            }

        String errorCode = "";

        // A closed PacketTracer session is handled by the relaunch prompt in packetTracerClosed
        // rather than by the error page, so it returns before any error code is chosen.
        if (thr instanceof PTSessionClosedError) {
            packetTracerClosed();
            return;
            }
        else if (thr instanceof ApplicationError.GetSessionXml) {
            Throwable cause = thr.getCause();
            // Session-download failures caused by decompression, zip or security exceptions are
            // reported as "nopka", the same code as a missing activity. Any other cause is
            // reported as "getsessionxml".
            if ((cause != null) && ((cause instanceof DataFormatException)
                || (cause instanceof GeneralSecurityException)
                || (cause instanceof ZipException))) {
                errorCode = "nopka";
                }
            else {
                errorCode = "getsessionxml";
                }
            }
        else if (thr instanceof ApplicationError.IpcError) {
            errorCode = "ipcerror";
            }
        else if (thr instanceof ApplicationError.NoIpcPort) {
            errorCode = "noipcport";
            }
        else if (thr instanceof ApplicationError.NoPka) {
            errorCode = "nopka";
            }
        else if (thr instanceof ApplicationError.PacketTracerConnectTimeOut) {
            errorCode = "ptconnecttimeout";
            }
        else if (thr instanceof ApplicationError.PacketTracerLaunch) {
            errorCode = "ptlaunch";
            }
        else if (thr instanceof ApplicationError.PacketTracerVersionProblem) {
            errorCode = "ptversionproblem";
            }
        else if (thr instanceof ApplicationError.ParameterProcessing) {
            errorCode = "parameterprocessing";
            }
        else if (thr instanceof ApplicationError.PkaVersion) {
            errorCode = "pkaversion";
            }
        else if (thr instanceof ApplicationError.PutSessionXml) {
            errorCode = "putsessionxml";
            }
        else if (thr instanceof ApplicationError.SaveXmlCreation) {
            errorCode = "savexmlcreation";
            }
        else if (thr instanceof ApplicationError.SaveXmlPosting) {
            errorCode = "savexmlposting";
            }
        else if (thr instanceof ApplicationError.SubmissionError) {
            errorCode = "submission";
            }
        else {
            errorCode = "unknownjavaerror";
            }

        // simpleError ends the session and sends the browser to XPass's error page for the chosen
        // code.
        simpleError(errorCode, thr);

        }

    protected void hideGlassPaneMessage() {
        overlayMessagePane.setText("");
        applet.getGlassPane().setVisible(false);
        }

    protected Result initializeResult(String sessionXml)
        throws Exception {

        Result res = new Result();

        try {
            // Any parse failure is rethrown wrapped in Error. That matches no ApplicationError
            // branch, so handleTopLevelThrowable reports it as "unknownjavaerror".
            res.read("Downloaded XML", sessionXml);
            }
        catch (Throwable thr) {
            throw new Error("Unable to parse session XML", thr);
            }

        // This log becomes the baseline: autoSave resets the work product back to it and passes it
        // to getIosLog, and finalSave passes it to extractResult.
        IosLog log = res.getOrCreateWorkProduct().getOrCreateIosLog();
        this.startingLog = log;

        JreInfo info = JreInfo.soleInstance();

        // copy data from JRE info to start event

        Session session = res.getSession();
        // The downloaded session must already hold a sitting start, because the value returned
        // here is used without a null check before the JreInfo values are copied into it.
        SittingStart ss = session.getLatestSittingStart();

        ss.setBrowserName(info.browserName().getDynamicValue());
        ss.setBrowserVersion(info.browserVersion().getDynamicValue());
        ss.setOsName(info.osName().getDynamicValue());
        ss.setOsVersion(info.osVersion().getDynamicValue());
        ss.setPtHome(info.ptDirectory().getDynamicValue());
        ss.setPtVersion(info.ptVersion().getDynamicValue());

        return res;

        }

    protected void interrupt() {

        // interrupt, unlike submit, does not set submitNeedsPt. With timersOn cleared, a
        // PacketTracer disconnect during the interrupt brings up no relaunch prompt.
        timersOn = false;
        submitButton.setEnabled(false);
        interruptButton.setEnabled(false);

        destroyTimers();

        timeLabel.setText("Interrupting work, please wait...");

        // The save and shutdown run off the caller's thread, which is the Swing event thread for a
        // button click, so the progress bar can repaint meanwhile.
        new Thread() {
            @Override
            public void run() {
                interruptPacketTracer();
                }
            }.start();

        }

    protected void interruptPacketTracer() {

        try {

        interruptProgress = new InterruptProgressImpl(progressBar);
        interruptProgress.begin();
        progressBar.setVisible(true);

        // ----- interrupting assessment -----

        interruptProgress.startInterruptingAssessment();
        // The start and finish calls with no work between them only advance the progress display
        // by one step.
        interruptProgress.finishInterruptingAssessment();

        // ----- disabling PT interface -----

        interruptProgress.startDisablePacketTracer();
        // The interface is disabled before saving, so the extracted bytes match what the user last
        // saw.
        packetTracer.disableInterface();
        interruptProgress.finishDisablePacketTracer();

        // ----- saving work -----

        autoSave(true, interruptProgress);

        finalSaveDone = true;
        
        // ----- closing Packet Tracer -----

        interruptProgress.startClosePacketTracer();
        closePacketTracer();
        // Along with finalSaveDone, this makes every later makeFinalAutoSave do nothing.
        submittedSuccessfully = true;
        interruptProgress.finishClosePacketTracer();

        // ----- ending assessment -----

        interruptProgress.startEndAssessment();
        exiting();
        interruptProgress.finishEndAssessment();

        interruptProgress.end();
        progressBar.setVisible(false);

        applet.getAppletContext().showDocument(xpass.getInterruptedURL());

        }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }

        }

    protected void launchPacketTracer() {

        try {

        launchProgress = new LaunchProgressImpl(progressBar);
        launchProgress.begin();
        progressBar.setVisible(true);

        // ----- launching assessment -----

        launchProgress.startLaunchingAssessment();
        launchProgress.finishLaunchingAssessment();

        // The repaint runs on the Swing event thread, and this thread waits for it before the
        // blocking XPass call below.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.repaint();
                }
            });

        // ----- get session info -----

        launchProgress.startGetSessionInfo();
        String sessionXml = null;
        try {
            sessionXml = xpass.getSessionXml();
            }
        catch (Throwable thr) {
            Utilities.checkSwallow(thr);
            // A reconnect relaunches from the start and giving up ends the exam, so this launch
            // goes no further.
            xpassUnavailable(thr);
            return;
            }
        launchProgress.finishGetSessionInfo();

        // ----- initialize XML object -----

        launchProgress.startInitializeResult();
        pantherResult = initializeResult(sessionXml);
        // Each launch, including a relaunch after PacketTracer closes, downloads the session again
        // and restarts the countdown from the server's remaining time, with the elapsed count set
        // back to zero.
        timeRemainingAtStart = pantherResult.getTimeRemaining();
        timeElapsedDuringThisSession = 0;
        timeLabel.setText("Time Remaining: "+(Utilities.formatMillisecondsAsTimeString(timeRemainingAtStart)));
        launchProgress.finishInitializeResult();

        // ----- finding IPC port -----

        launchProgress.startFindIpcPort();
        // The port search starts at 39000. A result of zero or less means no port was found and
        // becomes NoIpcPort, reported as "noipcport".
        int currentPort = PacketTracer.findOpenIpcPort(39000);
        launchProgress.finishFindIpcPort();

        if (currentPort <= 0) {
            throw new ApplicationError.NoIpcPort();
            }

        packetTracer = new PacketTracer("localhost", currentPort, false);

        // ----- launching Packet Tracer instance -----

        launchProgress.startLaunchPacketTracer();
        packetTracer.launch(applet.getLocator());
        launchProgress.finishLaunchPacketTracer();

        // ----- connecting to Packet Tracer instance -----

        launchProgress.startConnectPacketTracer();
        packetTracer.connect();
        // The closed flag is cleared only after the connection succeeds. Until then
        // packetTracerAvailable and packetTracerClosed still treat the instance as closed.
        packetTracerClosed = false;
        launchProgress.finishConnectPacketTracer();

        // ----- disabling PT interface -----

        launchProgress.startDisablePacketTracer();
        // The interface stays disabled while the activity loads and is enabled again only after
        // isPka confirms the load.
        packetTracer.disableInterface();
        launchProgress.finishDisablePacketTracer();

        // ----- loading pka -----

        launchProgress.startLoadPka();

        byte[] finalBytes;
        try {
            // A failure to get the latest activity bytes is reported as NoPka, the error code
            // "nopka".
            finalBytes = pantherResult.getLatestPkaBytes();
            }
        catch (Throwable thr) {
            Utilities.check(thr);
            throw new ApplicationError.NoPka(thr);
            }

        // The block captures finalBytes, which must therefore be effectively final; it returns the
        // Boolean outcome of loadBytes.
        SimpleBlock sb = new SimpleBlock() {
            @Override
            public Object evaluate()
                throws Exception {
                return packetTracer.loadBytes(finalBytes, PTLAB_PATH_STRING);
                }
            };
        // must be strict, since
        // we need to be 100% sure that the
        // PT instance is messed up if
        // this happens
        GuaranteedAction ga = new GuaranteedActionStrict("Load PKA Bytes", maximumPkaLoadTimeInSeconds*1000, sb, true);
        // With the default of 120 seconds the strict action allows 120,000 ms. A timeout or
        // interruption becomes PkaVersion, a thrown error becomes NoPka, and a null or false
        // return also becomes PkaVersion.
        ga.run();

        if (ga.timedOut() || ga.interrupted()) {
            // treat a timeout or interruption
            // as a presumptive PKA version problem
            throw new ApplicationError.PkaVersion();
            }
        else if (ga.erroredOut()) {
            Throwable thr = ga.getThrowable();
            Utilities.check(thr);
            throw new ApplicationError.NoPka(thr);
            }
        else {
            Boolean result = (Boolean) ga.getReturnValue();
            if ((result == null) || (!result)) {
                throw new ApplicationError.PkaVersion();
                }
            }

        // Even after loadBytes succeeds, isPka is polled once a second up to the same count, about
        // 120 more seconds by default, and the loop stops as soon as isPka is true.
        for (int x = 1; x <= maximumPkaLoadTimeInSeconds; x++) {

            if (packetTracer.isPka()) {
                break;
                }

            Utilities.guaranteedSleep(1000);

            }

        if (!packetTracer.isPka()) {
            throw new ApplicationError.PkaVersion();
            }

        launchProgress.finishLoadPka();

        // ----- enabling PT interface -----

        launchProgress.startEnablePacketTracer();
        packetTracer.enableInterface();
        packetTracer.customizeInterfaceForSummativeExam();
        // The session's client time is filled in, and PacketTracer's own counter is set from the
        // remaining time, just before timersOn becomes true. Timer ticks only start counting from
        // this point.
        pantherResult.getSession().fillInClientTime(Calendar.getInstance());
        packetTracer.setCountUp(pantherResult.getTimeRemaining());
        timersOn = true;
        launchProgress.finishEnablePacketTracer();

        // ----- done -----
        
        packetTracerWatcher.enable();

        launchProgress.end();
        progressBar.setVisible(false);

        Utilities.guaranteedSleep(1000);

        submitButton.setEnabled(true);
        interruptButton.setEnabled(true);

        // This is set only at the very end of a successful launch. From then on,
        // handleTopLevelThrowable drops errors whenever timersOn is false.
        launchCompleted = true;

        }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }

        }

    protected void makeFinalAutoSave(boolean notifySubmitFailure) {

        // This skips the save after a submit or interrupt has already saved. Save failures are
        // swallowed. The warning is shown whenever requested, even if PacketTracer could not be
        // reached.
        if ((!submittedSuccessfully) && (!finalSaveDone)) {

            if (packetTracerAvailable()) {
                try {
                    autoSave(true);
                    }
                catch (Throwable thr) {
                    Utilities.checkSwallow(thr);
                    }
                }

            if (notifySubmitFailure) {
                warnNoSubmit();
                }

            }

        }

    protected boolean packetTracerAvailable() {
        // The order of the checks matters: the null and closed tests come first, so isUp is never
        // called on a missing or deliberately closed instance.
        return (packetTracer != null) && (!packetTracerClosed) && (packetTracer.isUp());
        }

    protected void packetTracerClosed() {

        // notice that once we hit this test, we set packetTracerClosed to true
        // before confirming

        if ((submitNeedsPt || timersOn) && (!packetTracerClosed)) {

            timeLabel.setText("Lost connection to Packet Tracer ...");

            timersOn = false;
            submitNeedsPt = false;
            stopProgressWatchers();
            progressBar.setVisible(false);
            packetTracerClosed = true; // keep above test from screwing up

            submitButton.setEnabled(false);
            interruptButton.setEnabled(false);

            // The modal dialog blocks the calling thread, which can be the watcher thread or the
            // thread that reported the error.
            boolean keepGoing = confirm("Warning: Packet Tracer Closed Improperly", Constants.PACKET_TRACER_CLOSED_MESSAGE);

            if (keepGoing) {
                // Keeping going replaces the timers and runs a full relaunch on this same thread,
                // downloading the session again. A submission interrupted before extraction is not
                // resumed; the exam simply resumes with the buttons enabled again.
                createTimers();
                launchPacketTracer();
                }
            else {
                // Declining goes straight to the interrupted page without trying another save.
                URL url = xpass.getInterruptedURL();
                applet.getAppletContext().showDocument(url);
                }

            }

        }

    protected void reconnectToXpass() {
        
        try {

        showGlassPaneMessage("<h1>Warning!</h1>\n<p>There is a dialog box that requires your attention.</p>\n<p>If you can't see it,click this window and the dialog box should appear.</p>\n<p>If that doesn't work, try minimizing windows until the dialog box becomes visible.</p>\n");

        long numSeconds = 60*60;
        long maxTimeMillis = numSeconds * 1000; // 60 minutes
        long maxTime = System.currentTimeMillis()+maxTimeMillis;

        int nextAttempt = 1;
        
        // The monitor's maximum is 3,600,000 / 250 = 14,400 units. The timer task adds one unit
        // each second after a one-second delay, so the bar shows the time spent retrying, not the
        // attempts made.
        final ProgressMonitor pm = new ProgressMonitor(applet, "Trying to reconnect to the server ...", "Attempt #"+nextAttempt, 0, (int) (maxTimeMillis / 250));

        TimerTask task = new TimerTask() {
            protected int count = 0;
            public void run() {
                pm.setProgress(count++);
                }
            };

        Timer timer = new Timer("Reconnection Timer", true);
        timer.schedule(task, 1000, 1000);

        while (true) {

            pm.setNote("Attempt #"+(nextAttempt++));

            // On success, start runs again. It starts a new launch thread, new timers and a new
            // watcher, which replaces the one xpassUnavailable halted.
            if (xpass.reestablish()) {

                timer.cancel();
                pm.close();

                start();

                return;

                }

            long curTime = System.currentTimeMillis();

            // Retrying stops when the user cancels or the 60-minute deadline passes. Each round
            // costs the time reestablish takes plus a five-second sleep.
            if (pm.isCanceled() || (curTime >= maxTime)) {
                break;
                }

            ThreadUtils.guaranteedSleep(5000);

            }

        timer.cancel();
        pm.close();

        // Giving up ends the session; the user is then told the window cannot be closed
        // automatically.
        exiting();

        allowCloseWindow();

        }
        finally {
            hideGlassPaneMessage();
            }

        }

    protected void secondElapsed(long elapsed) {

        if (timersOn) {
            try {

                // Elapsed time in milliseconds builds up across ticks. For example, if remaining
                // time goes from 601,000 to 600,000, it reaches the 600,000 threshold and the
                // warning fires once, because the flag is cleared before it shows.
                timeElapsedDuringThisSession += elapsed;

                long timeRemaining = getCurrentTimeRemaining();

                if (timeRemaining <= 0) {
                    timeLabel.setText("Time Has Run Out");
                    // The open time warning is closed before the automatic submit. submit(true)
                    // clears timersOn, so the ticks after it do nothing.
                    if (timeWarningDialog != null) {
                        timeWarningDialog.dispose();
                        timeWarningDialog = null;
                        }
                    submit(true);
                    }
                else {
                    String val = Utilities.formatMillisecondsAsTimeString(timeRemaining);
                    timeLabel.setText("Time Remaining: " + val);
                    // warnAboutTimeRemaining is never set back, so at most one time warning
                    // appears for each worker, even across relaunches.
                    if ((timeRemaining <= WARNING_TIME_THRESHOLD) && (warnAboutTimeRemaining)) {
                        warnAboutTimeRemaining = false;
                        warnTimeLeft(val);
                        }
                    }
                }
            catch (Throwable thr) {
                handleTopLevelThrowable(thr);
                }

            }

        }

    protected void showGlassPaneMessage(String message) {
        overlayMessagePane.setText(message);
        applet.getGlassPane().setVisible(true);
        }

    protected void simpleError(String errorId, Throwable reason) {

        // try to submit the error into XPass and show the user
        // an error in the browser

        URL url = null;
        try {
            // If building the error URL fails, url stays null and the second overload still runs,
            // so the session still ends and the error is still reported.
            url = xpass.getGeneralErrorURL(applet.getDocumentBase(), errorId, reason);
            }
        catch (Throwable thr) {
            Utilities.check(thr);
            }

        simpleError(url, errorId, reason);

        }

    protected void simpleError(URL url, String errorId, Throwable reason) {

        // exit whatever we were doing above

        try {
            // Each of the three steps has its own try, so a failure in one does not stop the next.
            // If the redirect itself fails, a modal dialog shows the error code instead.
            exiting();
            }
        catch (Throwable thr) {
            Utilities.check(thr);
            }

        // and show it on the server too

        try {
            xpass.reportGeneralError(applet.getDocumentBase(), errorId, reason);
            }
        catch (Throwable thr) {
            Utilities.check(thr);
            }

        try {
            applet.getAppletContext().showDocument(url);
            }
        catch (Throwable thr) {
            Utilities.check(thr);
            warn("Fatal Error", "Unable to continue processing; no way to report error: "+errorId
                +".\nMessage ID: AP-AS-001\nError Message: "+thr.getMessage());
            }

        }

    protected void stopProgressWatchers() {

        // Every tracker created so far is ended, even one whose phase already finished, since the
        // fields are never cleared.
        if (interruptProgress != null) {
            interruptProgress.end();
            }

        if (launchProgress != null) {
            launchProgress.end();
            }

        if (submitProgress != null) {
            submitProgress.end();
            }

        }

    protected void submit(boolean timeElapsed) {

        // submitNeedsPt is set before timersOn is cleared. That way the guard in
        // packetTracerClosed, which may run on the watcher thread, is never false while a
        // submission is beginning.
        submitNeedsPt = true;

        timersOn = false;
        submitButton.setEnabled(false);
        interruptButton.setEnabled(false);

        destroyTimers();

        timeLabel.setText("Submitting work, please wait...");

        // The upload runs off the calling thread, which is either the Swing event thread for a
        // click or the timer thread on timeout.
        new Thread() {
            @Override
            public void run() {
                submitPacketTracer();
                }
            }.start();

        }

    protected void submitPacketTracer() {

        try {

        // ----- creating summary progress monitor -----

        submitProgress = new SubmitProgressImpl(progressBar);
        submitProgress.begin();
        progressBar.setVisible(true);

        // ----- submitting assessment -----

        submitProgress.startSubmittingAssessment();
        submitProgress.finishSubmittingAssessment();

        // ----- disabling PT interface -----

        submitProgress.startDisablePacketTracer();
        packetTracer.disableInterface();
        submitProgress.finishDisablePacketTracer();

        // ----- creating xml -----

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.repaint();
                }
            });

        // finalSave must run before closePacketTracer, because result extraction reads the live
        // PacketTracer instance.
        boolean scorable = finalSave();
        finalSaveDone = true;

        // ----- closing Packet Tracer -----

        submitProgress.startClosePacketTracer();
        closePacketTracer();
        submittedSuccessfully = true;
        submitProgress.finishClosePacketTracer();

        // ----- ending assessment -----

        submitProgress.startEndAssessment();
        exiting();
        submitProgress.finishEndAssessment();

        submitProgress.end();
        progressBar.setVisible(false);

        // A scorable result goes to the submit page and an unscorable one to the unscorable page.
        applet.getAppletContext().showDocument(scorable ? xpass.getSubmitURL() : xpass.getUnscorableURL());

        }
        catch (Throwable thr) {
            handleTopLevelThrowable(thr);
            }

        }

    protected void warn(String title, String message) {

        try {
        
        showGlassPaneMessage("<h1>Warning!</h1>\n<p>There is a dialog box that requires your attention.</p>\n<p>If you can't see it,click this window and the dialog box should appear.</p>\n<p>If that doesn't work, try minimizing windows until the dialog box becomes visible.</p>\n");
            
        // The dialog is modal and stays on top, so the calling thread waits until the user
        // dismisses it.
        JOptionPane jop = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
        JDialog jd = jop.createDialog(null, title);
        jd.setAlwaysOnTop(true);
        jd.setVisible(true);
        jd.toFront();
        
        }
        finally {
            hideGlassPaneMessage();
            }
        
        }

    protected void warnNoSubmit() {
        warn("Work Not Submitted!", "Your assessment results have not yet been submitted to XPass.  You must submit them for your work to be scored and for your score to be reported to VDS.");
        }

    protected void warnTimeLeft(final String timeString) {

        // show the warning from its own thread

        new Thread() {
            public void run() {
                String message = Constants.fillIn("You have only FOO1 left -- after that time passes, your results will be submitted automatically by the simulation server.\n\nPress OK to return to your activity.", timeString);
                JOptionPane jop = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
                JDialog dialog = jop.createDialog(null, "Time Warning");
                // The dialog is stored in a shared field so secondElapsed can close it when time
                // runs out. The field is cleared again once the dialog returns.
                timeWarningDialog = dialog;
                dialog.setVisible(true);
                dialog.dispose();
                timeWarningDialog = null;
                }
            }.start();

        }

    protected boolean xpassAvailable() {
        return (xpass != null) && (xpass.isUp());
        }

    protected void xpassUnavailable(Throwable reason) {

        // Everything is stopped before the dialog, so no timer or watcher acts while the user
        // decides.
        timeLabel.setText("Lost connection to Academy Connection ...");

        timersOn = false;
        stopProgressWatchers();
        progressBar.setVisible(false);

        submitButton.setEnabled(false);
        interruptButton.setEnabled(false);

        if (packetTracer != null) {
            try {
                packetTracer.shutDown();
                }
            catch (Throwable thr) {
                Utilities.checkSwallow(thr);
                }
            }

        if (packetTracerWatcher != null) {
            try {
                packetTracerWatcher.halt();
                }
            catch (Throwable thr) {
                Utilities.checkSwallow(thr);
                }
            }

        // The instance is marked closed before it is dropped, so the watcher and
        // packetTracerClosed do not treat this deliberate shutdown as a crash.
        packetTracerClosed = true;
        packetTracer = null;

        boolean keepGoing = confirm("Warning: Academy Connection Assessment Server Unavailable", Constants.XPASS_UNAVAILABLE_MESSAGE);

        if (keepGoing) {
            // Reconnecting blocks this thread for up to an hour; declining ends the session at
            // once.
            reconnectToXpass();
            }
        else {
            exiting();
            allowCloseWindow();
            }

        }

    //////////////////////////////////////////////////////////////
    // protected members

    protected AbstractDelegatorApplet applet;
    protected XPass xpass;
    protected PacketTracer packetTracer;

    protected JButton interruptButton;
    protected JButton submitButton;
    protected JLabel timeLabel;
    protected JProgressBar progressBar;

    /**
     * Ticks from this timer add their elapsed milliseconds to timeElapsedDuringThisSession, but
     * only while timersOn is true.
     */
    protected NoTricksTimerThread secondTimer;
    protected NoTricksTimerThread autoSaveTimer;
    protected WatcherThread packetTracerWatcher;
    /**
     * This flag is true only between a completed launch and the next submit, interrupt, lost
     * connection or exit. Timer callbacks check it before doing work.
     */
    protected boolean timersOn = false; // time items active

    protected boolean warnAboutTimeRemaining = true;
    /**
     * This dialog is shared between the warning thread that opens it and the timer thread that
     * closes it when time runs out.
     */
    protected JDialog timeWarningDialog;

    /**
     * This is set only after PacketTracer closes at the end of a submit or interrupt;
     * makeFinalAutoSave checks it along with finalSaveDone.
     */
    protected boolean submittedSuccessfully = false;
    protected boolean finalSaveDone = false; // for final save, prevents save due to shutdown in submit

    /**
     * This holds the session downloaded at launch. Autosave, final save and the watcher-driven
     * relaunch all read it, and autoSave changes it while holding its monitor.
     */
    protected Result pantherResult;
    protected IosLog startingLog;

    protected LaunchProgress launchProgress;
    protected InterruptProgress interruptProgress;
    protected SubmitProgress submitProgress;

    /**
     * This starts false, is set true by any deliberate close or lost connection, and is cleared
     * only after a successful connect.
     */
    protected boolean packetTracerClosed = false;

    /**
     * This stays true after the first completed launch, including through later relaunches.
     */
    protected boolean launchCompleted = false;

    /**
     * The value is -1 until launchPacketTracer reads the remaining time from the downloaded
     * session.
     */
    protected long timeRemainingAtStart = -1;
    protected long timeElapsedDuringThisSession = 0;

    /**
     * This is true only from the start of a submit until extraction has finished inside finalSave.
     */
    protected boolean submitNeedsPt = false;

    /**
     * This is the number of seconds used for the strict activity load and for the isPka polling
     * that follows; init can override it.
     */
    protected int maximumPkaLoadTimeInSeconds = 120;

    protected JEditorPane overlayMessagePane;

    //////////////////////////////////////////////////////////////
    // constants

    protected static final String PTLAB_PATH_STRING = "Academy Connection Assessment";

    protected static final long WARNING_TIME_THRESHOLD = 600000L; // 10 minutes

    }
