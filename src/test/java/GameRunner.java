import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the real GameMidlet in MicroEmulator with no display and runs the test class inside the
 * MIDlet's class loader, so the test sees the running game's own classes and statics.
 */
public class GameRunner extends BlockJUnit4ClassRunner {

    public GameRunner(Class testClass) throws Exception {
        super(loadInGame(testClass));
    }

    private static Class loadInGame(Class testClass) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        String[] junit = {"org.junit.Test", "org.junit.Assert", "org.junit.runner.RunWith"};
        for (int i = 0; i < junit.length; i++)
            loader.disableClassPreporcessing(junit[i]);
        loader.addClassURL(testClass.getName());
        return loader.loadClass(testClass.getName());
    }
}
