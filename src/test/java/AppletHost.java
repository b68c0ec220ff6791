/*
 * The tests' stand-in for javaws, the applet's host. It does only the host's part: it hands the
 * applet a stub whose document base is the page URL given, sizes it, calls init, shows it in a
 * window and calls start.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletHost implements AppletStub, AppletContext {
    
    private final URL documentBase;
    private final Applet applet;
    
    private AppletHost(URL documentBase, Applet applet) {
        this.documentBase = documentBase;
        this.applet = applet;
    }
    
    /**
     * Runs a new Restart applet of the page's size, 500 by 250, in a window of its own.
     */
    public static Restart launch(URL page) {
        Restart restart = new Restart();
        restart.setStub(new AppletHost(page, restart));
        restart.setSize(500, 250);
        restart.init();
        Frame frame = new Frame("Restart");
        frame.add(restart);
        frame.pack();
        frame.setVisible(true);
        restart.start();
        return restart;
    }
    
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return documentBase; }
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }
    
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
