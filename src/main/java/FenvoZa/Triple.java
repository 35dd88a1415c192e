/*
 * Plain holder of three CodeTable references, either fresh empty tables or given ones.
 */
package FenvoZa;

/**
* Holds three CodeTable values.
*/

class Triple
{
  public CodeTable first;
  public CodeTable second;
  public CodeTable third;

  public Triple()
  {
    first = new CodeTable();
    second = new CodeTable();
    third = new CodeTable();
  }

  public Triple( CodeTable one, CodeTable two, CodeTable three )
  {
    // References are stored as given, without copying.
    first = one;
    second = two;
    third = three;
  }
}
