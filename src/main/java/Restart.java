/*
 * An applet that shows and edits the restart delay of each load segment of a set of computers,
 * kept as files on the web server it came from. On start, a background thread reads the segment
 * list and the delays over HTTP and probes write access. It then hands the data to a nested canvas
 * that draws one row per load segment, followed by the rows of that segment's computers, with red
 * and green bars against a seconds or minutes scale. Clicking a load-segment row selects it and
 * copies its delay into the text field, and typing a value from 0 to 999 stores it and redraws the
 * bars. Save posts all delays back, waits a second and reads them again; while loading or saving,
 * the controls are hidden and paint shows a status message instead.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

/**
 * Runs itself as the loader thread launched in start(), and listens for presses on its own canvas
 * so it can act on the selection the canvas keeps.
 */
public class Restart extends Applet implements MouseListener, Runnable {
    
    /**
     * Number of load segments.
     */
    private int m_numLoadSegments;
    
    /**
     * Number of computers (all segments).
     */
    private int m_numComputers;
    
    /**
     * Names of all the computers.
     */
    private String m_computerName[];
    
    /**
     * Load Segments for the computers.
     */
    private int m_segmentOfComputer[];
    
    /**
     * Restart delay of each load segment, indexed like the segments, with index 0 the entire load;
     * sized and filled by readData, changed through the text field and written back by saveData.
     */
    private int m_restartdelay[];
    
    private int m_selectedsegment;
    /**
     * Holds one of the MSG_ constants below; paint draws the matching status text for every value
     * except MSG_NONE.
     */
    private int m_paintMessage;
    
    //for reading resources of current locale
    ResourceBundle rBundle;
    
    /**
     * Row kinds the canvas records for each drawn row, so that a press can be mapped back to a
     * load segment or a computer.
     */
    public static final int COMPUTER_TYPE = 1;
    public static final int LOAD_SEGMENT_TYPE = 2;
    /**
     * The x where the bar area starts; icons and names are drawn to its left, and a selected name
     * is highlighted up to this line.
     */
    public static final int TEXT_OFFSET=150;
    //right end of the bars, set from the applet's width
    public int MAX_X;
    public static final int MSG_NONE =0;
    public static final int MSG_READ =1;
    public static final int MSG_SAVE =2;
    public static final int MSG_READERR=3;
    public static final int MSG_SAVEERR=4;
    
    /**
     * Loader thread; it is non-null from start() until stop(), so start() never launches a second
     * one while one exists.
     */
    private Thread poll;
    /**
     * The object that draws the bars.
     */
    private CpmCanvas canvas;
    /**
     * Applet width captured once in init; MAX_X, the scroll pane, the button position and the
     * canvas width are all derived from it.
     */
    private int appletW;
    
    /**
     * Result of the last write probe in readData.
     */
    private boolean bWriteAccess;
    
    ScrollPane scrollPane;
    Label lrestart;
    Button bSave;
    TextField tRestart;
    /**
     * Save button clicked.
     *
     */
    void bSave_ActionPerformed(ActionEvent event) {
        // The save message is set and the controls hidden before the network calls. Painting
        // through update() directly puts the message on screen now, whereas a repaint() would be
        // queued behind this handler.
        m_paintMessage=MSG_SAVE;
        showComponents(false);
        update(getGraphics());
        
        System.err.println(this.toString());
        // On success the data is read back from the server, so the display reflects what was
        // stored; on either failure the controls stay hidden and only the error message is
        // painted.
        if(saveData()) {
            //wait a moment, then read the data back in.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                System.err.println(e.toString());
            }
            if(readData()) {
                m_paintMessage=MSG_NONE;
                repaint();
                showComponents(true);
                fillFields();
            }else{
                m_paintMessage=MSG_READERR;
                repaint();
            }
        }else{
            m_paintMessage=MSG_SAVEERR;
            repaint();
        }
    }
    
    /**
     * Fills the canvas with the load segment and restart delay information
     * read in.
     */
    public void fillFields() {
        String scaleText;
        // The scale is chosen from the largest delay, including that of segment 0.
        int max=getMax();
        int div;
        // Up to 60 the scale is in seconds, with a span of 60 and five labels: 0, 15, 30, 45, 60.
        if(max<=60) {
            try{ scaleText=rBundle.getString("seconds");
            } catch (Exception e) {
                scaleText="Seconds";
            }
            max=60;
            canvas.setScale(scaleText,60,5,60);
        }else{
            // Above 60 the span is rounded to whole minutes plus one. A maximum of 150 gives div
            // 3, a span of 180 seconds and four labels 0 to 3 minutes; exactly 120 also gives div
            // 3 and a span of 180.
            div=1+(max/60);
            max=div*60;
            try{ scaleText=rBundle.getString("minutes");
            } catch (Exception e) {
                scaleText="Minutes";
            }
            canvas.setScale(scaleText,max,div+1,div);
        }
        // This reallocates the canvas arrays and drops earlier row data, so every computer and
        // segment must be set again below before the next paint.
        canvas.setNumRows(m_numComputers,m_numLoadSegments);
        // Computers are passed disabled and with no bars, so their names are drawn dark gray over
        // an empty bar area.
        for(int i=0; i<m_numComputers; i++)
            canvas.setComputerInfo(i,m_segmentOfComputer[i],m_computerName[i],false,0,null,null);
        // Segment 0, the entire load, is likewise disabled and gets no bar; only segments from 1
        // on get bars below.
        canvas.setLSInfo(0,false,0, null,null);
        // These two arrays are reused for each segment; setLSInfo copies the values into arrays of
        // its own, so later iterations do not change earlier segments.
        int[] arrWidth = new int[2];
        Color[] arrColor = new Color[2];
        
        //set the bars for the load segments
        for(int i=1; i<m_numLoadSegments; i++) {
            // A delay of 0 is one green bar across the whole span. Otherwise a red part as long as
            // the delay is followed by green for the rest; for example, delay 20 on a span of 60
            // gives red 20 and green 40.
            if(m_restartdelay[i] == 0) {
                arrWidth[0] = max;
                arrColor[0] = Color.green;
                canvas.setLSInfo(i,true,1, arrWidth,arrColor);
            }else{
                arrWidth[0] = m_restartdelay[i];
                arrColor[0] = Color.red;
                arrWidth[1] = max-m_restartdelay[i];
                arrColor[1] = Color.green;
                canvas.setLSInfo(i,true,2, arrWidth,arrColor);
            }
        }
    }
    
    /**
     * Returns the largest restart delay over all load segments, or 0 when there are none.
     */
    public int getMax() {
        int max=0;
        for(int i=0; i<m_numLoadSegments; i++)
            if(m_restartdelay[i] > max) max=m_restartdelay[i];
        return max;
    }
    
    /**
     * Builds the fixed layout and leaves the controls hidden under the read message. The data
     * itself is loaded by the thread that start() launches, after init has created bSave and
     * tRestart, which readData disables on a failed write probe.
     */
    public void init() {
        try {
            // Each lookup below falls back to English text when this bundle or a key is missing;
            // rBundle then stays null and every getString throws into its catch.
            rBundle = ResourceBundle.getBundle("CpmResources");
        } catch (Exception e) {
            System.err.println("Error: Could not get CpmResources bundle,"+
                               " defaulting to English.");
        }
        setLayout(null);
        setBackground(Color.lightGray);
        appletW=getSize().width;
        
        // Right end of the bars, a 2% margin plus 40 pixels in from the right edge. A 500 pixel
        // applet gives 450, leaving 300 pixels of bar area after TEXT_OFFSET.
        MAX_X=(int)((appletW*0.98)) -40;
        
        scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        scrollPane.setBounds((int)(appletW*0.01),30, (int)(appletW*0.98), 120);
        add(scrollPane);
        
        String srestart = "Restart Delay (sec):";
        try{ srestart=rBundle.getString("restartdelay");
        } catch (Exception e) {
        }
        lrestart = new Label(srestart);
        lrestart.setBounds(20,160,120,20);
        add(lrestart);
        
        bSave = new Button();
        String sSave = "Save";
        try{ sSave=rBundle.getString("save");
        } catch (Exception e) {
        }
        bSave.setLabel(sSave);
        bSave.setBounds(appletW/2 -30,200,60,25);
        bSave.setBackground(new Color(0xC0C0C0));
        add(bSave);
        // The canvas registers itself for mouse presses in its constructor; the applet adds itself
        // afterwards, and its handler reads the selection the canvas keeps.
        canvas=new CpmCanvas(this);
        // Initial height only; run() resizes the canvas to fit its rows once the data and font
        // metrics are known.
        canvas.setBounds(0,0,MAX_X+20,500);
        canvas.setBackground(Color.gray);
        scrollPane.add(canvas);
        canvas.addMouseListener(this);
        
        tRestart = new TextField();
        tRestart.setText("0");
        tRestart.setBounds(160,160,40,24);
        add(tRestart);
        bSave.addActionListener(new SymAction());
        tRestart.addTextListener(new SymText());
        m_paintMessage=MSG_READ;
        showComponents(false);
    }
    
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseDragged(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mouseMoved(MouseEvent e) {
        
    }
    
    /**
     * When the selected row is a load segment, its delay is copied into the text field. The canvas
     * never selects computer rows, and getSelectedType returns -1 when nothing is selected, which
     * skips this.
     */
    public void mousePressed(MouseEvent e) {
        int type=canvas.getSelectedType();
        if(type==LOAD_SEGMENT_TYPE) {
            int index=canvas.getSelectedTypeIndex();
            tRestart.setText(Integer.toString(m_restartdelay[index]));
            canvas.repaint();
        }
    }
    
    public void mouseReleased(MouseEvent e) {
        
    }
    
    /**
     * Draws a frame over the top of the applet and, unless the message is MSG_NONE, a bold
     * 14-point status text at (50,100); the text is looked up in the bundle on each paint.
     */
    public void paint(Graphics g) {
        String text = "";
        boolean dopaint=false;
        g.drawRect(0,0,appletW-1,240);
        switch(m_paintMessage) {
            case MSG_READ:
                dopaint=true;
                try { text=rBundle.getString("readmsg");
                } catch (Exception e) {
                    text="Reading Information, please wait...";
                }
                break;
            case MSG_SAVE:
                dopaint=true;
                try { text=rBundle.getString("savemsg");
                } catch (Exception e) {
                    text="Saving Information, please wait...";
                }
                break;
            case MSG_READERR:
                dopaint=true;
                try { text=rBundle.getString("readerr");
                } catch (Exception e) {
                    text="Error: Could not read data.";
                }
                break;
            case MSG_SAVEERR:
                dopaint=true;
                try { text=rBundle.getString("saveerr");
                } catch (Exception e) {
                    text="Error: Could not save data.";
                }
                break;
            case MSG_NONE:
                dopaint=false;
        }
        if(dopaint) {
            Font f = g.getFont();
            Font sysFont = new Font(f.getName(),Font.BOLD, 14);
            g.setFont(sysFont);
            g.drawString(text,50,100);
            g.setFont(f);
        }
    }
    
    /**
     * Reads the load segment information and the restart delays by using http
     * to get them from files located on the web server, then tests write
     * access.  Return true if the reading was successful, false otherwise.
     */
    public boolean readData() {
        boolean bSuccess=false;
        URL recv_url;
        URLConnection recv_conn;
        BufferedReader read_data;
        try {
            // The paths begin with a slash, so they resolve against the root of the document's
            // host rather than the page's directory.
            recv_url=new URL(this.getDocumentBase(),
                             "/CPMAGENT/LSINFO.CPM");
            recv_conn=recv_url.openConnection();
            recv_conn.setDoOutput(true);
            recv_conn.setDoInput(true);
            recv_conn.setUseCaches(false);
            read_data = new BufferedReader ( new InputStreamReader
                ( recv_conn.getInputStream() ) );
            // getInputStream has already opened the connection, so this connect call is ignored.
            recv_conn.connect();
            
            //read in the segment info
            m_numLoadSegments=Integer.parseInt(read_data.readLine());
            // LSINFO.CPM holds the segment count, then the computer count, then a name line and a
            // segment-number line for each computer. A missing line makes readLine return null,
            // parseInt then throws, and the read ends as a failure.
            m_numComputers=Integer.parseInt(read_data.readLine());
            m_computerName=new String[m_numComputers];
            m_segmentOfComputer=new int[m_numComputers];
            for(int i=0; i<m_numComputers; i++) {
                m_computerName[i]=read_data.readLine();
                m_segmentOfComputer[i]=Integer.parseInt(read_data.readLine());
            }
            read_data.close();
            
            //read in the restart delays
            recv_url=new URL(this.getDocumentBase(),
                             "/CPMAGENT/RESTART.CPM");
            recv_conn=recv_url.openConnection();
            recv_conn.setDoOutput(true);
            recv_conn.setDoInput(true);
            recv_conn.setUseCaches(false);
            read_data = new BufferedReader ( new InputStreamReader
                ( recv_conn.getInputStream() ) );
            
            recv_conn.connect();
            // RESTART.CPM holds one delay per line for each load segment, starting with segment 0;
            // lines past that count are not read.
            m_restartdelay=new int[m_numLoadSegments];
            for(int i=0; i<m_numLoadSegments; i++) {
                m_restartdelay[i] = Integer.parseInt(read_data.readLine());
            }
            read_data.close();
            bSuccess=true;
        } catch ( Exception e ) {
            // Any exception leaves bSuccess false. Fields assigned before it keep their new
            // values, but fillFields is skipped.
            System.err.println(e.toString());
        }
        
        //test write access by writing to a file.
        try {
            //write the file
            URL send_url = new URL ( getDocumentBase(),
                                     "/CPMAGENT/CONFIGURATION.CPM" );
            // The probe runs even after a failed read. Any exception while sending it disables
            // Save and editing of the text field, and nothing in this class enables them again.
            URLConnection send_connection = send_url.openConnection();
            send_connection.setRequestProperty(
                "content-type",
                "application/x-www-form-urlencoded" );
            send_connection.setUseCaches ( false );
            send_connection.setDoOutput( true );
            DataOutputStream send_stream = new
                DataOutputStream (
                    send_connection.getOutputStream() );
            
            send_stream.writeBytes("TEST");
            // getOutputStream has already opened the connection, so this connect call is ignored.
            send_connection.connect();
            send_stream.flush();
            send_stream.close();
            // The POST is only sent when its response is read; a refusal throws here.
            send_connection.getInputStream().close();
            bWriteAccess=true;
        }catch ( Exception e ) {
            bWriteAccess=false;
            bSave.setEnabled(false);
            tRestart.setEditable(false);
        }
        //the fields can only be filled from complete data
        if(bSuccess)
            fillFields();
        return bSuccess;
    }
    
    /**
     * Loader thread body. On success it clears the status message, shows the controls, sizes the
     * canvas to its rows from the font metrics and lays out the scroll pane's parent again; on
     * failure only the read error is painted.
     */
    public void run() {
        if(readData()) {
            Graphics g=getGraphics();
            m_paintMessage=MSG_NONE;
            repaint();
            fillFields();
            // Shown once refilled, as fillFields drops the canvas's rows while rebuilding them.
            showComponents(true);
            // Depends on the row count that fillFields set; the canvas's rowHeight stays 0 until
            // this call.
            canvas.setCanvasSize(g);
            scrollPane.getParent().validate();
            canvas.repaint();
        }else{
            m_paintMessage=MSG_READERR;
            repaint();
        }
    }
    
    /**
     * Saves the restart information in files on the server.
     */
    public boolean saveData() {
        // Sends the delays as one decimal number per line, for example {0, 30, 0} becomes
        // "0\n30\n0\n", which is the layout readData expects in RESTART.CPM.
        boolean bSuccess=false;
        String sData = "";
        for(int i=0; i< m_numLoadSegments; i++)
            sData += Integer.toString(m_restartdelay[i]) + "\n";
        
        try {     //write the file
            URL send_url = new URL ( getDocumentBase(),
                                     "/CPMAGENT/RESTART.CPM" );
            URLConnection send_connection = send_url.openConnection();
            send_connection.setRequestProperty(
                "content-type",
                "application/x-www-form-urlencoded" );
            send_connection.setUseCaches ( false );
            send_connection.setDoOutput( true );
            DataOutputStream send_stream = new
                DataOutputStream (
                    send_connection.getOutputStream() );
            // writeBytes keeps only the low byte of each char, which is enough for digits and
            // newlines.
            send_stream.writeBytes(sData);
            send_connection.connect();
            send_stream.flush();
            send_stream.close();
            // The POST is only sent when its response is read; a refusal throws here.
            send_connection.getInputStream().close();
            bSuccess=true;
        }catch( Exception e ) {
            String message;
            try{ message=rBundle.getString("jcsaveerrmsg");
            } catch (Exception ex) {
                message="An error occured while saving the data \n";
            }
            System.err.println(message);
            System.err.println(e.toString());
        }
        return bSuccess;
    }
    
    /**
     * Sets the components visible or invisible based on the boolean visible.
     */
    public void showComponents(boolean visible) {
        scrollPane.setVisible(visible);
        bSave.setVisible(visible);
        canvas.setVisible(visible);
        tRestart.setVisible(visible);
        lrestart.setVisible(visible);
    }
    
    /**
     * Launches the loader thread only if none exists; stop() clears poll, so a later start reads
     * the data again.
     */
    public void start() {
        if(poll==null) {
            poll=new Thread(this);
            poll.start();
        }
    }
    
    public void stop() {
        if(poll!=null) {
            poll.stop();
            poll=null;
        }
    }
    
    /**
     * Stores the restart delay typed in for the selected load segment.
     */
    void tRestart_TextValueChanged(TextEvent event) {
        // The value goes to the segment the canvas has selected. Input that is not a number or
        // lies outside 0 to 999 is only reported on stderr and leaves the stored delay unchanged.
        // With no segment selected there is nowhere to store it.
        int index=canvas.getSelectedTypeIndex();
        if(index==-1) return;
        String message;
        String str=tRestart.getText();
        int numin;
        try {
            numin=Integer.parseInt(str);
            if(numin<0 || numin>999) {
                try{ message=rBundle.getString("range0to999");
                } catch (Exception ex) {
                    message="Please enter a number between 0 and 999.\n";
                }
                System.err.println(message);
            }else{
                m_restartdelay[index]=numin;
                // Refilling rebuilds every bar, and the scale may switch between seconds and
                // minutes if this value becomes the new maximum or held the old one.
                fillFields();
                canvas.repaint();
            }
        } catch (Exception e) {
            try{ message=rBundle.getString("range0to999");
            } catch (Exception ex) {
                message="Please enter a number between 0 and 999.\n";
            }
            System.err.println(message);
        }
    }
    
    /**
     * Canvas that draws the load segments and computers with their bars.
     */
    static class CpmCanvas extends Canvas implements MouseListener {
        
        /**
         * selectedRow -1 means no selection. The two images are fetched relative to the document
         * and may still be loading at the first paint.
         */
        public CpmCanvas(Restart restart) {
            this.restart=restart;
            scaleText= " ";
            selectedRow=-1;
            m_icomputer = restart.getImage(restart.getDocumentBase(),
                                           "images/computer.gif");
            m_iloadSegment = restart.getImage(restart.getDocumentBase(),
                                              "images/segment.gif");
            addMouseListener(this);
        }
        
        /**
         * Draws the bars for a computer or a load segment.
         * @param g
         * Graphics object.
         * @param barWidth
         * The width of the bars in the unit of the scale.
         * @param barColors
         * The colors for the bars.
         * @param yLoc
         * The height of the bottom of the box.
         */
        public void drawBar(Graphics g,int[] barWidth,Color[] barColors,int yLoc) {
            // Bars are laid end to end from TEXT_OFFSET, each scaled by the bar area over
            // scaleMax: MAX_X 450, span 60 and widths {20, 40} give 100 and 200 pixels. A null
            // width array draws only the divider line.
            int startX=0;
            int width;
            for(int i=0; barWidth!=null && i<barWidth.length; i++) {
                width=barWidth[i]*(restart.MAX_X-TEXT_OFFSET)/scaleMax;
                Color oldColor=g.getColor();
                g.setColor(barColors[i]);
                g.fill3DRect(TEXT_OFFSET+startX+1,yLoc-rowHeight+1,width-1,rowHeight-2,true);
                g.setColor(oldColor);
                startX+=width;
            }
            //draw the horizontal divider line under the bars
            g.drawLine(0,yLoc,restart.MAX_X,yLoc);
        }
        
        /**
         * Draws the text.
         * @param g
         * Graphics object.
         * @param text
         * The text to be drawn.
         * @param enabled
         * If the object has access to it.
         * @param selected
         * If the bar is selected.
         * @param offset
         * The offset horizontal.
         * @param yText
         * The bottom of the box on which the name is drawn.
         */
        public void drawText(Graphics g,String text,boolean enabled,boolean selected,int offset,int yText) {
            // Disabled rows are drawn gray; a selected, enabled row gets a black box from the text
            // start to TEXT_OFFSET with white text. The text sits one pixel above yText, the row's
            // bottom.
            Color oldColor=g.getColor();
            if(enabled==false) g.setColor(Color.darkGray);
            else if(selected) {
                g.setColor(Color.black);
                g.fillRect(offset+m_imageWidth+3,yText-rowHeight,TEXT_OFFSET-(offset+m_imageWidth+3),rowHeight);
                g.setColor(Color.white);
            }
            g.drawString(text,offset+m_imageWidth+3,yText-1);
            g.setColor(oldColor);
        }
        
        /**
         * Gets the type of the selected row.
         */
        public int getSelectedType() {
            // Row kinds come from the arrays paint fills, so they reflect the last painted layout.
            if(selectedRow!=-1) {
                return m_rowType[selectedRow];
            }
            return -1;
        }
        
        /**
         * Returns the type index of the selected row.
         */
        public int getSelectedTypeIndex() {
            if(selectedRow!=-1) return m_rowTypeIndex[selectedRow];
            return -1;
        }
        
        public void mouseClicked(MouseEvent e) {
        }
        
        public void mouseDragged(MouseEvent e) {
        }
        
        public void mouseEntered(MouseEvent e) {
        }
        
        public void mouseExited(MouseEvent e) {
        }
        
        public void mouseMoved(MouseEvent e) {
        }
        
        /**
         * Selects the clicked row if it is a load segment.
         */
        public void mousePressed(MouseEvent e) {
            int row,y=e.getY();
            // Maps the press height to a row: with rowHeight 15, yScale is 22, so y 40 maps to row
            // 1. Only load-segment rows become selected; a press elsewhere keeps the previous
            // selection but still repaints.
            if(y>=yScale&&y<yScale+m_numRows*rowHeight) {
                row=(y-yScale)/rowHeight;
            }else{
                row=-1;
            }
            if(row!=-1 && m_rowType[row]==LOAD_SEGMENT_TYPE)
                selectedRow=row;
            repaint();
        }
        public void mouseReleased(MouseEvent e) {
        }
        /**
         * Draws the graph.
         */
        public void paint(Graphics g) {
            //current row being drawn
            int currentRow,segment;
            //bottom of the row being drawn
            int y;
            //horizontal offset of the image and text of a row
            int offsetHoriz;
            //y of the connector line of the last load segment
            int yBottomLoadSegment = 0;
            //y of the connector line of the first load segment
            int yTopLoadSegment = 0;
            // getWidth returns -1 while the image is still loading. drawImage passes this canvas
            // as observer, so the canvas is repainted as the image arrives and the layout is
            // computed again.
            m_imageWidth=m_icomputer.getWidth(null);
            // The scale header is 1.5 rows tall; its bottom, yScale, is the top of the first data
            // row, which mousePressed measures from.
            y=rowHeight+rowHeight/2;
            yScale=y;
            g.drawRect(0,0,restart.MAX_X+20,y);
            g.drawString(scaleText,5,rowHeight);
            // Tick spacing and label step split the bar area and finalTick evenly; with 5 ticks
            // and finalTick 60 the labels are 0, 15, 30, 45, 60.
            int width=(restart.MAX_X-TEXT_OFFSET)/(numTicks-1);
            int scaleNumTextWidth=finalTick/(numTicks-1);
            for(int i=0, st=0,x=TEXT_OFFSET; i<numTicks; st+=scaleNumTextWidth,x+=width,i++){
                //draw scale numbers with reference to rowHeight.
                g.drawString(Integer.toString(st),x-2,rowHeight);
                //draw the tick line
                g.drawLine(x,rowHeight+1,x,y);
            }
            // From here y is the bottom of the row being drawn.
            y+=rowHeight;
            currentRow=0;
            for(segment=0; segment<m_numLoadSegments; segment++) {
                //draw the load segment
                offsetHoriz=(segment==0)?5:m_imageWidth+5;
                if(segment==0) yTopLoadSegment=y-rowHeight/2;
                g.drawLine(5+m_imageWidth/2,y-rowHeight/2,offsetHoriz+5+m_imageWidth/2,y-rowHeight/2);
                g.drawImage(m_iloadSegment,offsetHoriz,y-rowHeight+1,this);
                yBottomLoadSegment=y-rowHeight/2;
                //draw the label and bars for this load segment
                String label;
                if(segment==0) {
                    try{ label=restart.rBundle.getString("entireload");
                    } catch (Exception e) {
                        label="Entire Load";
                    }
                }else{
                    try{ label=restart.rBundle.getString("loadsegment");
                    } catch (Exception e) {
                        label="Load Segment ";
                    }
                    label+=Integer.toString(segment);
                }
                drawText(g,label,m_LSenabled[segment],(currentRow==selectedRow),offsetHoriz,y);
                drawBar(g,m_LSwidth[segment],m_LScolor[segment],y);
                
                // Recording each row's kind and index is what lets mousePressed and the getters
                // map a row back to its data; these are rebuilt on every paint.
                m_rowType[currentRow]=LOAD_SEGMENT_TYPE;
                m_rowTypeIndex[currentRow]=segment;
                y+=rowHeight;
                currentRow++;
                //draw the boxes for the computers with this load segment.
                for(short computer=0; computer<m_numComputers; computer++) {
                    // Each computer is drawn under the segment whose number it carries, indented
                    // one more level with an L-shaped connector; a computer whose number matches
                    // no segment gets no row.
                    if(m_computerSegment[computer] == segment) {
                        offsetHoriz=(segment==0)?m_imageWidth+5:2*m_imageWidth+5;
                        g.drawLine(offsetHoriz-m_imageWidth/2,y-rowHeight,offsetHoriz-m_imageWidth/2,y-rowHeight/2);
                        g.drawLine(offsetHoriz-m_imageWidth/2,y-rowHeight/2,offsetHoriz,y-rowHeight/2);
                        g.drawImage(m_icomputer,offsetHoriz,y-rowHeight+1,this);
                        drawText(g,m_computerName[computer],m_computerEnabled[computer],currentRow==selectedRow,offsetHoriz,y);
                        drawBar(g,m_computerWidth[computer],m_computerColor[computer],y);
                        m_rowType[currentRow]=COMPUTER_TYPE;
                        m_rowTypeIndex[currentRow]=computer;
                        y+=rowHeight;
                        currentRow++;
                    }
                }
            }
            //draw the vertical divider
            g.drawLine(TEXT_OFFSET,rowHeight,TEXT_OFFSET,y-rowHeight);
            //draw vertical segment line to load segment line.
            g.drawLine(5+m_imageWidth/2,yTopLoadSegment,5+m_imageWidth/2,yBottomLoadSegment);
        }
        /**
         * Sets the height of the canvas.
         */
        public void setCanvasSize(Graphics g) {
            // Height is the rows plus two for the header, at least 100: rowHeight 15 with 10 rows
            // gives 180.
            rowHeight=g.getFontMetrics().getHeight();
            if(rowHeight*(m_numRows+2)>100)
                setSize((int)(restart.appletW*0.98),rowHeight*(m_numRows+2));
            else
                setSize((int)(restart.appletW*0.98),100);
        }
        /**
         * @param computer
         * The integer location of the computer.
         * @param segment
         * The number of its load segment.
         * @param name
         * The name.
         * @param enabled
         * The access permission
         * @param numbars
         * Number of bars.
         * @param barWidth
         * Array of the bar widths.
         * @param barColor
         * Array of the bar colors.
         */
        public void setComputerInfo(int computer,int segment, String name,boolean enabled,int numbars,int[] barWidth, Color[] barColor) {
            // Negative indices or bar counts are ignored. With numbars 0 the width and color
            // arrays may be null, since they are not read. The values are copied, so the caller
            // may reuse its arrays.
            if(computer<0||numbars<0) return;
            m_computerSegment[computer]=segment;
            m_computerName[computer]=name;
            m_computerEnabled[computer]=enabled;
            m_computerWidth[computer]= new int[numbars];
            m_computerColor[computer]= new Color[numbars];
            for(int i=0; i<numbars; i++) {
                m_computerWidth[computer][i]=barWidth[i];
                m_computerColor[computer][i]=barColor[i];
            }
        }
        /**
         * @param segment
         * The number of the load segement.
         * @param enabled
         * The access permission
         * @param numbars
         * Number of bars.
         * @param barWidth
         * Array of the bar widths.
         * @param barColor
         * Array of the bar colors.
         */
        public void setLSInfo(int segment,boolean enabled,int numbars,int[] barWidth, Color[] barColor) {
            // Same rules as setComputerInfo: negative input is ignored, null arrays are allowed
            // with numbars 0, and values are copied.
            if(segment<0||numbars<0) return;
            m_LSenabled[segment]=enabled;
            m_LSwidth[segment]= new int[numbars];
            m_LScolor[segment]= new Color[numbars];
            for(int i=0; i<numbars; i++) {
                m_LSwidth[segment][i]=barWidth[i];
                m_LScolor[segment][i]=barColor[i];
            }
        }
        /**
         * Sets the number of rows to be graphed by this object.
         */
        public void setNumRows(int computer,int ls) {
            // Must run before setComputerInfo and setLSInfo, because it reallocates every per-row
            // and per-item array and drops what was stored. m_numRows counts all computers,
            // whether or not their segment gets drawn.
            m_numComputers=computer;
            m_numLoadSegments=ls;
            m_numRows=m_numComputers+m_numLoadSegments;
            m_rowType=new int[m_numRows];
            m_rowTypeIndex=new int[m_numRows];
            m_computerName=new String[computer];
            m_computerSegment=new int[computer];
            m_computerColor=new Color[computer][];
            m_computerWidth=new int[computer][];
            m_computerEnabled=new boolean[computer];
            m_LScolor=new Color[m_numLoadSegments][];
            m_LSwidth=new int[m_numLoadSegments][];
            m_LSenabled=new boolean[m_numLoadSegments];
        }
        /**
         * Sets the scale of the graph.
         */
        public void setScale(String text,int maxdiv,int num,int finaltick) {
            // maxdiv is the span in data units that fills the bar area, num is the number of
            // labels and finaltick is the value of the last label.
            scaleText=text;
            scaleMax=maxdiv;
            numTicks=num;
            finalTick=finaltick;
        }
        /**
         * Font height set by setCanvasSize; zero before that.
         */
        private int rowHeight;
        //the location of the top of the first row.
        private int yScale;
        private int numTicks;
        private int finalTick;
        private Restart restart;
        private String scaleText;
        private int scaleMax;
        private Image m_icomputer;
        private Image m_iloadSegment;
        //width of the images
        private int m_imageWidth;
        private int m_numRows;
        private int m_numComputers;
        private int m_numLoadSegments;
        //the type (computer, LoadSegment) of the bar referred to by this row.
        private int[] m_rowType;
        //the relative index within its type.
        private int[] m_rowTypeIndex;
        /**
         * Index into m_rowType of the selected row, or -1.
         */
        private int selectedRow;
        
        //data for LoadSegments
        private boolean[] m_LSenabled;
        //width of the bar in scale units
        private int[][] m_LSwidth;
        private Color[][] m_LScolor;
        
        //data for the computers
        private boolean[] m_computerEnabled;
        //width of the bar in scale units
        private int[][] m_computerWidth;
        /**
         * Load segment number of each computer, which decides under which segment it is drawn.
         */
        private int[] m_computerSegment;
        private Color[][] m_computerColor;
        private String[]  m_computerName;
    }
    
    
    /**
     * Routes button events to the applet's save handler by their source.
     */
    class SymAction implements ActionListener {
        
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if(object == bSave)
                bSave_ActionPerformed(event);
        }
    }
    
    
    /**
     * Routes text changes in tRestart to the applet's handler.
     */
    class SymText implements TextListener {
        
        public void textValueChanged(TextEvent event) {
            Object object = event.getSource();
            if(object == tRestart) {
                tRestart_TextValueChanged(event);
            }
        }
    }
    
    
    
    
}
