/*
 * Frame that lists file search results for a MainPanel. Each search constructor runs the base
 * constructor, starts a NetFileTask for the given root and entry, and then builds the count label,
 * the result list and the Enter button. The task reports hits through addMatch, and a chosen
 * result goes back to the task through feedResult. closeWindow hides the frame, drops the task
 * reference and disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;

public class Owner extends Frame
{
    String searchPath;
    int matchCount;
    private List resultList;
    Label countLabel;
    private char lineSeparator = '\n';
    Button enterButton;
    MainPanel owner;
    private NetFileTask searchWorker;
    
    final void closeWindow()
    {
        setVisible(false);
        searchWorker = null;
        dispose();
    }

    public Owner(MainPanel netFileLink, String root,
        FtpEntry netEntry)
    {
        this(netFileLink);
        searchWorker = new NetFileTask(this, netFileLink, root, netEntry);
        searchWorker.start();
        buildUi();
    }

    void bringToFront()
    {
        toFront();
    }
    
    final void addMatch(String s)
    {
        // Only text that starts with a slash or a backslash counts as a result: "/docs/a.txt"
        // raises the count and is listed, and any other text is ignored.
        if(s.startsWith("\\") || s.startsWith("/"))
        {
            matchCount++;
            // The label shows the localized prefix followed by the running count, such as the
            // prefix plus 3 after the third match.
            countLabel.setText((String)AppResources.messages.get(
                    "files_found") + matchCount);
            resultList.add(s);
        }
    }

    private void attachListeners()
    {
        ResultActionListener actionListener = new ResultActionListener(this);
        // One listener serves both the list, whose action event fires on a double-click or Enter,
        // and the Enter button.
        resultList.addActionListener(actionListener);
        enterButton.addActionListener(actionListener);
    }
    
    public void buildUi()
    {
        setLayout(new BorderLayout());
        buildLists();
        attachListeners();
        attachWindowListener();
    }
    
    public Owner(MainPanel netFileLink)
    {
        super((String)AppResources.messages.get("search_results"));
        searchPath = "";
        matchCount = 0;
        lineSeparator = '\n';
        owner = netFileLink;
        matchCount = 0;
    }
    
    public void centerOnOwner()
    {
        Rectangle netFileLinkDim = owner.getBounds();
        Rectangle dim = getBounds();
        super.setLocation(netFileLinkDim.x
            + (netFileLinkDim.width - dim.width) / 2, netFileLinkDim.y
            + (netFileLinkDim.height - dim.height) / 2);
    }

    final void feedResult(String searchResult)
    {
        // Hands the chosen path to the search task to open.
        searchWorker.openRemoteFile(searchResult);
    }
    
    public Owner(MainPanel netFileLink, String root, EncodingSource netEntry)
    {
        this(netFileLink);
        searchWorker = new NetFileTask(this, netFileLink, root, netEntry);
        searchWorker.start();
        buildUi();
    }

    private void buildLists()
    {
        countLabel = new Label();
        countLabel.setSize(400, 50);
        resultList = new List(10);
        resultList.setBackground(Color.white);
        Panel buttonPanel = new Panel();
        enterButton = new Button((String)AppResources.messages.get("enter"));
        enterButton.addKeyListener(new ConfirmKeyAdapter(this));
        buttonPanel.add(enterButton);
        add(countLabel, "North");
        add(resultList, "Center");
        add(buttonPanel, "South");
    }

    public void setSize(int x, int y)
    {
        // Every resize re-centres the frame over its owner, using the new size.
        super.setSize(x, y);
        centerOnOwner();
    }
    
    private void attachWindowListener()
    {
        addWindowListener(new WindowCloseAdapter(this));
    }
}
