/*
 * Groups four CodeTable instances; the constructor creates each one, so no field starts null.
 */
package FenvoZa;

class CodeTableSet
{

    public CodeTable first;
    public CodeTable second;
    public CodeTable third;
    public CodeTable fourth;

    public CodeTableSet()
    {
        first = new CodeTable();
        second = new CodeTable();
        third = new CodeTable();
        fourth = new CodeTable();
    }
}
