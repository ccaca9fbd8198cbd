/*
 * One stop as read from rutas; toString returns nombre so lists show it.
 */
package obrato.zenda.pyg.model;

public class Pdv {

	public static final int EVENT_CHECKIN_EN_PUNTO_DE_VENTA = 1;
	public static final int EVENT_CHECKOUT_EN_PUNTO_DE_VENTA = 2;

	public int id;
	public int id_ruta;
	public String nombre;
	public String checked_out_at;

	@Override
	public String toString() {
		return nombre;
	}

}
