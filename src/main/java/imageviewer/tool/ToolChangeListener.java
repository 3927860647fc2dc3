/*
 * Callback interface through which ToolManager reports each change of the left, right, wheel or
 * active tool, passing the old and the new tool.
 */
package imageviewer.tool;

public interface ToolChangeListener
{
  void leftButtonToolChanged(Tool previousTool, Tool newTool);
  void rightButtonToolChanged(Tool previousTool, Tool newTool);
  void wheelToolChanged(Tool previousTool, Tool newTool);
  void activeToolChanged(Tool previousTool, Tool newTool);
}
