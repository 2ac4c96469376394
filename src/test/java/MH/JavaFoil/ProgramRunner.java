package MH.JavaFoil;

import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the program once per test run, as main does, and runs script lines through it. */
final class ProgramRunner
{
   static JavaFoil app;
   static Frame theFrame;

   static synchronized JavaFoil start()
   {
      // Synchronized and checked so every test shares one frame and one program.
      if (app == null)
      {
         theFrame = new Frame("JavaFoil");
         app = new JavaFoil();
         app.theStatusLine = new Label("Ready.");
         theFrame.add("Center", app);
         theFrame.add("South", app.theStatusLine);
         theFrame.setSize(900, 820);
         theFrame.addWindowListener(app);
         app.CommandLineArgs = new String[0];
         app.init();
         theFrame.setVisible(true);
         app.start();
      }
      return app;
   }

   /** Runs the lines as one script with a log file and returns the log, one line per command. */
   static List<String> run(String... sLines) throws IOException
   {
      start();
      File theLog = File.createTempFile("script", ".log");
      StringBuilder sb = new StringBuilder("SetLogFile(\"" + theLog.getPath() + "\")\n");
      for (String sLine : sLines)
      {
         sb.append(sLine).append('\n');
      }
      // Ends logging before the file is read back below.
      sb.append("SetLogFile()\n");
      app.setScript(sb.toString());
      app.runScript();
      return Files.readAllLines(theLog.toPath());
   }

   /** Runs the lines and fails unless every one of them succeeded. */
   static void runOk(String... sLines) throws IOException
   {
      List<String> theLog = run(sLines);
      for (String s : theLog)
      {
         assertTrue(s.startsWith("Succesful"), s);
      }
      // Expects one log line per given line plus one more, so three lines need four log lines; a
      // command that logs nothing or logs twice fails here.
      assertTrue(theLog.size() == sLines.length + 1, theLog.toString());
   }

   /** The separator of script arguments on this system. */
   static String sep()
   {
      // Starts the program first, so the setting is read after init.
      start();
      return GlobalSettings.sPathSeparator;
   }
}
