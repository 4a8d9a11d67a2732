package javax.baja.file;
// Stand-in for the host's file helpers (not the real one).
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil
{
  public static String readString(File f) throws IOException { return Files.readString(f.toPath()); }
}
