package javax.baja.collection;
// Stand-in for the host's queryable collection (not the real one).
import javax.baja.sys.Cursor;

public interface BICollection
{
  Cursor cursor();
}
