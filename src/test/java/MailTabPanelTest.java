/*
 * Drives a TabPanel holding three pages inside a real AWT frame, and checks that a mouse release
 * on a tab selects it, shows its page, hides the page shown before and places the page below the
 * tab row. Every component call runs on the event dispatch thread through invokeAndWait. The test
 * waits for tabCount to reach three before it clicks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The tab panel of the mail client's compose, address and filter windows. */
public class MailTabPanelTest
{
    private TabPanel tabs;

    /**
     * Aims a left-button release at the centre of the tab's TOP bounds. For example, bounds x=100,
     * width=60 give x=130. It is dispatched on the event thread, so it cannot race the painting
     * that fills in those bounds.
     */
    private void clickTab(int index) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            Rectangle r = tabs.getTabBounds(index, TabPanel.TOP);
            tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void clickingATabShowsItsPageAndHidesTheOthers() throws Exception
    {
        Panel[] pages = {new Panel(), new Panel(), new Panel()};
        Frame frame = new Frame();
        EventQueue.invokeAndWait(() -> {
            tabs = new TabPanel(true);
            tabs.addPage("One", -1, pages[0]);
            tabs.addPage("Two", -1, pages[1]);
            tabs.addPage("Three", -1, pages[2]);
            frame.add(tabs);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        // a click finds only the tabs painted so far
        for (int i = 0; i < 100 && tabs.tabCount < 3; i++)
            Thread.sleep(20);
        try
        {
            assertTrue(pages[0].isVisible());
            clickTab(2);
            assertEquals(2, tabs.getSelectedTabIndex());
            assertTrue(pages[2].isVisible());
            assertFalse(pages[0].isVisible());
            clickTab(1);
            assertTrue(pages[1].isVisible());
            assertFalse(pages[2].isVisible());
            // The shown page must start at or below the bottom of the tab row, so the tabs never
            // cover its content.
            assertTrue(pages[1].getBounds().y >= tabs.getTabBounds(1, TabPanel.TOP).y + tabs.getTabHeight());
        }
        finally
        {
            // Disposing in finally closes the window even when an assertion above fails.
            EventQueue.invokeAndWait(() -> frame.dispose());
        }
    }
}
