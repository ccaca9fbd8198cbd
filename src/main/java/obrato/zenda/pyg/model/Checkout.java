/*
 * Holder for one form answer, with a field for each relevos column except _id.
 */
package obrato.zenda.pyg.model;

public class Checkout {

	public boolean active;
	public String categoria;
	public int id_formulario;
	public int id_pdv;
	public int id_ruta;
	public int id_tag;
	public int id_usuario;
	public String lat;
	public String lng;
	public int tipo;
	public double valor;
	public String texto;

}
