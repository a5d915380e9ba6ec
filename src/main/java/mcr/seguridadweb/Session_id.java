package mcr.seguridadweb;

public class Session_id {
  /* Se utiliza un ThreadLocal como una manera de pasar el parametro sessionid a
  la capa CoreImpl de cada evento, lo cual permite que desde alli se conozca el
  contexto de la session para poder informarlo posteriormente al Interface.
  Esto termino siendo necesario por las conversiones que deben realizarse al
  capturar mediante el evento un error previsto, para transformarlo en un codigo
  de error de la libreria seguridadweb, e informarlo en la excepcion que se
  devuelve al usr con su correcta traduccion */
  private static ThreadLocal sessionid = new ThreadLocal() {
    public Object initialValue() { return "0"; }
  };
  /* Deja la session_id del usuario en la variable */
  public void setSessionid(String cadena) {
    sessionid.set(cadena);
  }
  /* Recupera la variable con la session_id del usuario */
  public String getSessionid() {
    String p = (String)sessionid.get();
    return ((p == null)?"0":p);
  }
}
