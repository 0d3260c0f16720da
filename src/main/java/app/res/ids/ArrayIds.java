/*
 * Holds one array resource id as a compile-time int constant.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class ArrayIds
{
	public final static int array_7f040000 = 2130968576;
	

}
