/*
 * Checks ToolManager's tool lookup by name and its change events. One listener records each event
 * as a string. Setting the same tool twice and then an unknown name must give exactly one
 * left-button event. The tool list depends on the settings and the licence, and initialize
 * rebuilds it after the settings change.
 */
package imageviewer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import imageviewer.render.StreamFileLoader;
import imageviewer.settings.UserSettings;

import elrono.resources.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Assigning a tool to the left mouse button by name tells the tool listeners (the options bar)
 * once; tools that the settings or the licence leave out cannot be found.
 */
public class ToolManagerTest {

    @Test
    public void leftButtonToolIsChosenByNameAndAnnounced() throws Exception {
        // The tools take their names and labels from the string table, so it is set before the
        // manager is made.
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        new UserSettings(null);
        ToolManager manager = new ToolManager(null);
        List<String> events = new ArrayList<>();
        // Each callback adds a tag to the list, so the list shows both which events came and in
        // what order.
        manager.addListener(new ToolChangeListener() {
            public void leftButtonToolChanged(Tool previousTool, Tool newTool) { events.add("left " + newTool.getToolName()); }
            public void rightButtonToolChanged(Tool previousTool, Tool newTool) { events.add("right"); }
            public void wheelToolChanged(Tool previousTool, Tool newTool) { events.add("wheel"); }
            public void activeToolChanged(Tool previousTool, Tool newTool) { events.add("active"); }
        });

        manager.setLeftButtonToolByName("MeasDistance");
        // Setting the tool that is already selected fires no second event.
        manager.setLeftButtonToolByName("MeasDistance");
        // An unknown name finds no tool and leaves MeasDistance selected, with no event.
        manager.setLeftButtonToolByName("NoSuchTool");

        assertEquals("MeasDistance", manager.getLeftButtonTool().getToolName());
        // The left-button tool is the same instance that findTool returns, not a copy.
        assertSame(manager.findTool("MeasDistance"), manager.getLeftButtonTool());
        assertEquals(List.of("left MeasDistance"), events);
        // annotation tools are off in the default settings, the 3D cursor needs a licence flag
        assertNull(manager.findTool("AnnotLine"));
        assertNull(manager.findTool("Cursor3D"));
    }

    @Test
    public void toolListFollowsTheSettingsLoadedAfterStart() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        new UserSettings(null);
        // Made while annotation tools are still off in the settings, so its list has no annotation
        // tools.
        ToolManager manager = new ToolManager(null);
        assertNull(manager.findTool("AnnotText"));
        // the viewer loads the user settings after making the tool manager
        UserSettings.getInstance().enableAnnotTools = true;
        // initialize rebuilds the list from the changed settings, so the annotation tools become
        // findable.
        manager.initialize();
        assertEquals("AnnotLine", manager.findTool("AnnotLine").getToolName());
        assertEquals("AnnotText", manager.findTool("AnnotText").getToolName());
    }
}
