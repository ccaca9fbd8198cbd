/*
 * One form field's data as read from the form JSON.
 */
package obrato.zenda.pyg.model;

public class Form {

	public boolean inactive;
	public String categoria;
	public int id_tag;
	public int tipo;

}
