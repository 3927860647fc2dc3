/*
 * Answers platform questions from the os.name property, lowercased and read once at class load,
 * and from whether a runtime class loads. The feature switches all reduce to the Windows, Mac and
 * Linux prefix checks, so any change to detection changes all of them. An unset os.name becomes an
 * empty string: all three checks are then false, and the plain look and feel is chosen.
 */
package elrono.platform;

/**
 * Checks of the platform the program runs on: operating system, Java runtime, java.nio file
 * support.
 */
public final class NioSupport
{
  private static final String OS = System.getProperty("os.name", "").toLowerCase();

  private NioSupport()
  {
  }

  public static boolean isWindows()
  {
    return OS.startsWith("windows");
  }

  public static boolean isMac()
  {
    // Both the "mac" and "darwin" prefixes count as Mac.
    return OS.startsWith("mac") || OS.startsWith("darwin");
  }

  public static boolean isMacOs()
  {
    return isMac();
  }

  public static boolean isLinux()
  {
    return OS.startsWith("linux");
  }

  /**
   * True when the java.nio.file API can be used for file operations.
   */
  public static boolean isAvailable()
  {
    try
    {
      // Loading the class by name succeeds only where the runtime ships the java.nio.file API.
      Class.forName("java.nio.file.Files");
      return true;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  /**
   * True when the running Java is version 8 or newer.
   */
  public static boolean isJreSupported()
  {
    return Runtime.version().feature() >= 8;
  }

  /**
   * True where the 3D overview of the MPR view is not shown (Mac).
   */
  public static boolean isDisabled()
  {
    return isMac();
  }

  /**
   * True where the main frame is not maximized at start (Mac, whose frames have no such state).
   */
  public static boolean isMaximizeDisabled()
  {
    return isMac();
  }

  /**
   * The look and feel is the plain default one everywhere but on Windows and Mac.
   */
  public static boolean isPlainLookAndFeelPlatform()
  {
    return !isWindows() && !isMac();
  }

  /**
   * Mac gets the default look and feel with the alternate extension style.
   */
  public static boolean isAlternateStylePlatform()
  {
    return isMac();
  }

  /**
   * Windows needs the Visual C++ runtime libraries loaded before the VTK ones.
   */
  public static boolean needsVcRuntime()
  {
    return isWindows();
  }
}
