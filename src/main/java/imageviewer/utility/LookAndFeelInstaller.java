/*
 * Installs the application's Swing look and feel once per run. After the Lm calls, it sets two UI
 * defaults (zero content border insets, a 2-pixel split divider) and then picks an install variant
 * by platform check. The initialized flag is set only after every step succeeds, so a failure is
 * printed and the next install call tries again.
 */
package imageviewer.utility;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;

import javax.swing.UIManager;
import javax.swing.plaf.InsetsUIResource;

import elrono.platform.NioSupport;

public class LookAndFeelInstaller
{
	private static boolean initialized = false;

	public static void install()
	{
		if(!initialized)
			try
			{
				Lm.verifyLicense("Example Company", "Example Product",
					"LICENSE_KEY_PLACEHOLDER");
				Lm.getProductVersion();
				// no FrameContainer content border insets
				UIManager.getDefaults().put("FrameContainer.contentBorderInsets",
					new InsetsUIResource(0, 0, 0, 0));
				// thin split pane divider
				UIManager.getDefaults().put("JideSplitPane.dividerSize", new Integer(2));
				// The three branches install the default look and feel alone, with extension style
				// 7, or together with its default extension.
				if(NioSupport.isPlainLookAndFeelPlatform())
					LookAndFeelFactory.installDefaultLookAndFeel();
				else if(NioSupport.isAlternateStylePlatform())
				{
					LookAndFeelFactory.installDefaultLookAndFeel();
					LookAndFeelFactory.installJideExtension(7);
				}
				else
					LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
				initialized = true;
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
	}
}
