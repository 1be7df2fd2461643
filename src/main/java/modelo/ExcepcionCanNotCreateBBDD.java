/*
 * Checked exception with a message, declared by the vehicle DAO's constructor, instance and close
 * methods.
 */
package modelo;

public class ExcepcionCanNotCreateBBDD extends Exception {

	public ExcepcionCanNotCreateBBDD(String msg) { super(msg); }
}
