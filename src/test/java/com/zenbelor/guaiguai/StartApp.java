package com.zenbelor.guaiguai;

import com.zenbelor.guaiguai.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start (see README): runs the backend stand-in on 127.0.0.1, launches the app's launcher under
 * Robolectric (-Dlauncher picks another one, e.g. demo.MainActivity) and prints the screen; then
 * reads commands from standard input, one a line, and prints the screen after each. Run by ./start,
 * not by the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startBackend();
        AppDriver app = new AppDriver();
        if ("parent".equals(System.getProperty("client"))) {
            Constant.clientType = Constant.USERTYPE_PARENT; // the parent build of the same code
        }
        String launcher = System.getProperty("launcher", "");
        app.launchLauncher(launcher.isEmpty() ? null : launcher);
        // two pictures in the device's picture store, for the picker
        File[] pictures = {AppDriver.putPicture("DCIM/Camera", "IMG_0001.png", 0xcc3333, 400, 300),
                AppDriver.putPicture("Pictures/Screenshots", "Screenshot_0001.png", 0x33cc66, 300, 400)};
        app.settle(500);
        System.out.print(app.show());
        System.out.println("commands: click ID | long ID | type ID TEXT | row LIST_ID N | pull ID | back | wait MS | button positive|negative|neutral | menu ID | launch .demo.MainActivity | answer N | screen");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("answer ")) {
                    // the camera, gallery or crop screen the app asked for hands back picture N
                    app.answerOutside(pictures[Integer.parseInt(line.substring(7).trim())]);
                } else if (!line.equals("screen") && !app.run(line)) {
                    System.out.println("unknown command");
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
            }
            System.out.print(app.show());
        }
    }
}
