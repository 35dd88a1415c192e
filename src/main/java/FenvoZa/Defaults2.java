/*
 * Block settings preset that sets a flagged type and an indent of 3.
 */
package FenvoZa;

class Defaults2 extends BlockSettings
{
   public Defaults2( ) 
   {
      this.setTypeWithFlag( 23, 4, false );
      this.indent = 3;
   }

}
