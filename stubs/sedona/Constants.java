package sedona;
// Stand-in for the Sedona library's constants (not the real one): the slot value type ids.

public interface Constants
{
  int VOID = 0, BOOL = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6, DOUBLE = 7, BUF = 8, STR = 9;
}
