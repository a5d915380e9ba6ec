package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * Administrador central de usuarios y grupos. Encapsula los metodos de las
 * clases Usuario y Grupo.
 */

public class UsrGrpAdm {

  private static final String DATABASE_SEGWEB = "seguridadwebdb";

  private static Logger logger = Logger.getLogger("mcr.seguridadweb");

  public UsrGrpAdm() {
  }

  /**
   * Agrega el usuario usr al sistema, si el usuario de uid esta logueado y es
   * administrador. El Usuario defnido en usr debe tener el campo login con un
   * valor no nulo.
   */
  public UsrGrpAdm addusr(int uid, Usuario usr) throws Exception {
    Usuario creador = new Usuario(uid, 'U');
    if (!estalogueado(uid))
      throw new SegWebException(118);
    if (creador.datoscta().tusr().tipoUsr != 1
        && creador.datoscta().tusr().tipoUsr != 2)
      throw new SegWebException(119);
    if (existeusr(usr.getUid()) || existeusr(usr.getLogin()))
      throw new SegWebException(120);
    switch (usr.datoscta().tusr().tipoUsr) {
      case 1:// root
      case 2:// oficial de seguridad
      case 3:// operador de seguridad
        if (creador.datoscta().tusr().tipoUsr != 1)
          throw new SegWebException(119);
        break;
    } // Se podria incluir al cargador y al consultor ...
    usr.setCreadorOid(creador.usuarioOid);
    usr.save(false);
    return this;
  }

  /**
   * Se agrega el grupo grp si el usuario esta logueado
   */

  public UsrGrpAdm addgrp(Grupo grp) throws Exception {
    UsrGrpAdm uga = new UsrGrpAdm();
    AdmSes admses = new AdmSes();
    Usuario creador = new Usuario(admses.getEjecutor_oid(), 'O');
    if (!estalogueado(creador.uid()))
      throw new SegWebException(248);
    if (creador.datoscta().tusr().tipoUsr != 1
        && creador.datoscta().tusr().tipoUsr != 2)
      throw new SegWebException(249);
    if (uga.existegrp(grp.getGid()) || uga.existegrp(grp.getNombre()))
      throw new SegWebException(247);
    grp.save();
    return this;
  }

  /**
   * Modifica los datos del usuario u.
   */
  public UsrGrpAdm changeDatosUsr(Usuario u, DatosUsr du) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario creador = new Usuario(admses.getEjecutor_oid(), 'O');
    if (!estalogueado(creador.uid()))
      throw new SegWebException(354);
    if (creador.datoscta().tusr().tipoUsr != 1
        && creador.datoscta().tusr().tipoUsr != 2)
      throw new SegWebException(355);
    u.setDatosUsr(du);
    u.update();
    return this;
  }

  /**
   * Hace login del uid con token ta y sesion id. Registra al usuario como
   * logueado y lo vincula con la sesion id.
   */
  public UsrGrpAdm login(int uid, TokenAutent ta, String sesion) throws SegWebException {
    logger.info("Intento de login de " + uid + ", sesion " + sesion);
    Usuario usr = new Usuario(uid, 'U');
    DatosCta datoscta = usr.datoscta();
    HLogin hlog = datoscta.hlogin();
    int vpd_log_unlock_time = 3600; // FIXME hardcoded
    boolean autentico = false;
    boolean verificaPolitica = false;
    boolean bloquear = false;
    int maxlogfal = 0;
    Calendar hoy0Hs = Calendar.getInstance(); // Se usa para comparar con hoy a
    // las 0 horas.
    hoy0Hs.set(Calendar.HOUR_OF_DAY, 0);
    hoy0Hs.set(Calendar.MINUTE, 0);
    hoy0Hs.set(Calendar.SECOND, 0);
    Calendar now = Calendar.getInstance();
    Calendar habil = (Calendar) hlog.last_login_lock.clone();
    int lut = datoscta.login_unlock_time();
    if (lut < vpd_log_unlock_time) {
      lut = vpd_log_unlock_time;
    }
    habil.add(Calendar.SECOND, lut);
    logger.debug("Comparando habil=" + habil.getTime() + " con now="
        + now.getTime());
    if ((habil.getTimeInMillis() - now.getTimeInMillis()) > 0) {
      logger.warn("Intento de login dentro de login_unlock_time");
      throw new SegWebException(341);
    }
    // Ahora obtengo el maximo de intentos fallidos.
    maxlogfal = datoscta.maxlogfal();
    if (maxlogfal == 0) {
      logger.info("maxlogfal=0, usando vpd (DatosCta)");
      maxlogfal = 4; // FIXME hardcoded
    }
    // Primero hago el match!
    if (usr.autent().match(ta)) {// Autentico el usuario ---> puede loguearse?
      autentico = true;
      verificaPolitica = true; // Lo debo poner en false si una de las
      // validaciones subsiguientes no se satisfacen
      usr.getUsuarioOid();
      RHAutent ultimo_cambio = datoscta.hautent().last(usr); // Cuando fue la
      // ultima vez
      // que cambio el
      // pass
      if (datoscta.change_autent()) {
        logger.warn("No verifica plitica: change_autent en TRUE");
        verificaPolitica = false;
      }
      int dif_dias_fec = (int) (
          (hoy0Hs.getTimeInMillis() - datoscta.feccrd().getTimeInMillis())
              / (1000 * 60 * 60 * 24));
      if (ultimo_cambio != null) {// El usr cambio el pass alguna vez (calculo
        // el d[o de dvautent con respecto al ultimo cambio)
        int dif_dias_ult = (int) (
            (hoy0Hs.getTimeInMillis()
                - ultimo_cambio.getDate().getTimeInMillis())
                / (1000 * 60 * 60 * 24));
        if (datoscta.dvautent() < dif_dias_ult) {
          logger.warn("No verifica politica: dvautent < hoy-ultimo_cambio");
          verificaPolitica = false;
        } else
          logger.debug("Verifica dvautent");
      } else {// El usr no cambio el pass. Calculo el d[o de dvautent con
        // respecto a la creacion de la cuenta.
        if (datoscta.dvautent() < dif_dias_fec) {
          logger.warn("No verifica politica: dvautent < hoy-feccrd");
          verificaPolitica = false;
        } else
          logger.debug("Verifica dvautent");
      }
      if (datoscta.fecinic().getTimeInMillis() > hoy0Hs.getTimeInMillis()) {
        logger.warn("No verifica politica: fecinic > hoy ");
        verificaPolitica = false;
      } else
        logger.debug("Verifica fecha_inicio");
      if (datoscta.fecfin().getTimeInMillis() <= hoy0Hs.getTimeInMillis()) {
        logger.warn("No verifica politica: fecfin <= hoy ");
        verificaPolitica = false;
      } else
        logger.debug("Verifica fecha_fin");
      if (verificaPolitica) {
        AdmSes ses = new AdmSes(sesion);
        ses.setLogueado(uid);
      }
    } else {// No autentico el usuario ---> puede NO CREARSE la sesion
      autentico = false;
      bloquear = ((hlog.clogfal + 1) % maxlogfal == 0);
    }
    if (autentico && verificaPolitica) {
      logger.debug("Autentica y verifica la politica");
      HLogin ultimoHL = new HLogin(now.getTime(), hlog.lastunsuc.getTime(), 0,
          hlog.last_login_lock.getTime()); // el nro. de intentos fallidos se
      // resetea a 0
      datoscta.sethlogin(ultimoHL);
      datoscta.update(); // escribe el hlog en la base --> FIXME usar manejo
      // transaccional
      logger.debug("Login completado");
    } else {
      logger.warn("No autentica o no verifica la politica: aut=" + autentico
          + " pol=" + verificaPolitica);
      Calendar locktime = (bloquear ? now : hlog.last_login_lock);
      logger.warn("locktime queda en: " + locktime.getTime()
          + "- hoy es: " + now.getTime()
          + "- hlog.last_login_lock es: " + hlog.last_login_lock.getTime());
      HLogin ultimoHL = new HLogin(hlog.lastsuc.getTime(), now.getTime(),
          hlog.clogfal + 1, locktime.getTime());
      logger.debug("Seteando el hlogin");
      datoscta.sethlogin(ultimoHL);
      logger.debug("Haciendo el update de datoscta");
      datoscta.update(); // escribe el hlog en la base --> FIXME manejo
      // transaccional
      if (!autentico)
        throw new SegWebException(65);
      if (!verificaPolitica)
        throw new SegWebException((bloquear) ? 341 : 66);
    }
    return this;
  }

  /**
   * Permite hacer logout del usuario uid y sesion sesionid que administra el
   * usuario uid_adm.
   * 
   * @param uid_adm
   *          Usuario administrador.
   * @param uid
   *          Usuario que sera desloguado.
   */
  public UsrGrpAdm logout(int uid_adm, int uid, String sesionid)
      throws Exception {
    if (!estalogueado(uid_adm))
      throw new SegWebException(186);
    if (uid_adm == uid) {
      if (!existeusr(uid))
        throw new SegWebException(187);
    } else {
      if (!(existeusr(uid_adm) && existeusr(uid)))
        throw new SegWebException(187);
      int tipo = tusr(uid_adm).tipoUsr;
      if (tipo != 1 && tipo != 2)
        throw new SegWebException(188);
    }

    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean bok = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 189);
      throw new SegWebException(190);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      bok = true;
      PreparedStatement ps = conn.prepareStatement(
          "delete from sesiones where sesionid=?");
      try {
        ps.setString(1, sesionid);
        ps.execute();
      } finally {
        ps.close();
      }
      tran.commit();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      if (bok)
        tran.rollback();
      throw new SegWebException(191);
    } finally {
      Libera.liberabase(Pool, conn, stm, rs, 189);
    }

    return this;
  }

  /**
   * Devuelve true si el usuario con uid esta logueado y false sino.
   */

  public boolean estalogueado(int uid) throws Exception {
    AdmSes admSes = new AdmSes();
    return admSes.estaLogueado(uid);
  }

  /**
   * Devuelve true si en el sistema se encuentra registrado un usuario con el
   * uid especificado y false sino lo encuentra.
   */

  public boolean existeusr(int uid) throws Exception {
    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean bok = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 89);
      throw new SegWebException(90);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      bok = true;
      rs = stm.executeQuery(
          "select usuario_oid from usuarios where uid= "
              + uid);
      boolean ret = rs.next();// Hay un elemento
      tran.commit();
      bok = false;
      return ret;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      if (bok)
        tran.rollback();
      throw new SegWebException(91);
    } finally {
      Libera.liberabase(Pool, conn, stm, rs, 89);
    }
  }

  /**
   * Devuelve true si en el sistema se encuentra registrado un Grupo con el
   * nombre especificado y false sino lo encuentra, en cuyo caso verifica que el
   * error devuelto por el codigo sea el 246, sino tira la SegWebException
   * correspondiente.
   */
  public boolean existegrp(String nomgrupo) throws Exception {
    try {
      new Grupo(nomgrupo);
      return true;
    } catch (SegWebException e) {
      logger.error(e.getMessage(), e);
      if (e.getCode() == 246)
        return false;
      else
        throw e;
    }
  }

  /**
   * Devuelve true si en el sistema se encuentra registrado un Grupo con el gid
   * especificado y false sino lo encuentra, en cuyo caso verifica que el error
   * devuelto por el codigo sea el 246, sino tira la excepcion correspondiente.
   */
  public boolean existegrp(int gid) throws Exception {
    try {
      new Grupo(gid);
      return true;
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      if (e.getMessage().indexOf("246") >= 0)
        return false;
      else
        throw e;
    }
  }

  /**
   * Devuelve true si en el sistema se encuentra registrado un usuario con el
   * login especificado y false sino lo encuentra.
   */

  public boolean existeusr(String login) throws Exception {
    boolean ret = false;
    try {
      ret = existeusr(uid(login));
    } catch (SegWebException e) {
      logger.error(e.getMessage(), e);
      if (e.getCode() == 104)
        ret = false;
      else
        throw e;
    }
    return ret;
  }

  /**
   * Devuelve el uid del usuario con el login especificado.
   */
  public int uid(String login) throws Exception {
    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean bok = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 25);
      throw new SegWebException(26);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      bok = true;
      int uid;
      PreparedStatement ps = conn.prepareStatement(
          "select uid from usuarios where login=?");
      try {
        ps.setString(1, login);
        rs = ps.executeQuery();
        if (!rs.next()) {
          throw new SegWebException(104);
        }
        uid = rs.getInt("uid");
      } finally {
        ps.close();
      }
      tran.commit();
      return uid;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      if (bok)
        tran.rollback();
      throw new SegWebException(27);
    } finally {
      Libera.liberabase(Pool, conn, stm, rs, 25);
    }
  }

  /**
   * Devuelve el tipo de usuario para el usuario con uid.
   */
  public TipoUsr tusr(int uid) throws Exception {
    // FIXME usar usuario_oid en vez de uid
    Usuario usr = new Usuario(uid, 'U');
    return usr.datoscta().tusr();
  }

  /**
   * Permite cambiar el mecanismo de autentificacion para uid_usr. Solo los
   * usuarios con tipos 1 y 2 pueden llamar a este metodo y cambiar el
   * autentificador de un usuario. Por otro lado todos los usuario pueden
   * cambiar su autentificador.
   * 
   * @return Esta instancia.
   */
  public UsrGrpAdm chauth(int uid_adm, int uid_usr, Autent aut)
      throws Exception {
    Usuario adm = new Usuario(uid_adm, 'U');
    Usuario usr;
    if (uid_adm == uid_usr) {
      usr = adm;
    } else {
      usr = new Usuario(uid_usr, 'U');
      if (adm.datoscta().tusr().tipoUsr != 1
          && adm.datoscta().tusr().tipoUsr != 2)
        throw new MCRSystemException("El usuario no es administrador. (106)");
    }
    RHAutent ultimo = usr.datoscta().hautent().last(usr); // Cuando fue la
    // ultima vez que
    // cambio el pass
    Calendar hoy = Calendar.getInstance();
    int dif_dias_fec = (int) ((hoy.getTimeInMillis()
        - usr.datoscta().feccrd().getTimeInMillis()) / (1000 * 60 * 60 * 24));
    if (ultimo == null) {
      if (usr.datoscta().minchautent() > dif_dias_fec)
        // El user no va a poder cambiar el autentificador -- creo que estas
        // validaciones van en este metodo!!
        throw new MCRSystemException("Datos de usuario invalidos. (115)");
    } else {// El usr cambio el pass alguna vez (calculo el d[o de dvautent
      // con respecto al ultimo cambio)
      int dif_dias_ult = (int) (
          (hoy.getTimeInMillis() - ultimo.getDate().getTimeInMillis())
              / (1000 * 60 * 60 * 24));
      if (usr.datoscta().minchautent() > dif_dias_ult)
        throw new MCRSystemException("Datos de usuario invalidos. (115)");
    }
    if (usr.autent().metodo() != aut.metodo())
      throw new SegWebException(107);
    switch (usr.autent().tipo()) {
      case 0: // password
        if (aut.tipo() != 0)
          throw new SegWebException(108);
        try {
          aut.save();
          usr.setAutent(aut);
          HAutent hau = new HAutent();
          RHAutent rhau = new RHAutent(new Date(), aut,
              "Ver como setear comentarios");
          hau.addreg(rhau, usr);
          logger.debug("anda el usr.addreg()");
          usr.update();
          logger.debug("anda el usr.update()");
        } catch (Exception e) {
          logger.error(e.getMessage(), e);
          throw new SegWebException(114);
        }
        break;

      case 1:
      case 2:
      case 3:
      case 4:
        break;
      default: // Otra ?? -- Hay que revisar que esta bien el codigo de error
        throw new SegWebException(165);
    }
    return this;
  }

  /**
   * @return El proximo uid libre.
   */
  public int getNextUid() throws Exception {
    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean in_transaction = false;
    int ret = 0;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 166);
      throw new SegWebException(167);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      rs = stm.executeQuery("select max(uid) from usuarios");
      rs.next();
      ret = rs.getInt(1);
      ret = ret + 1;
      tran.commit();
      in_transaction = false;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(168);
    } finally {
      if (in_transaction) {
        tran.rollback();
      }
      Libera.liberabase(Pool, conn, stm, rs, 166);
    }
    return ret;
  }

  /**
   * Borra el usuario con uid si existe y no esta logueado.
   */
  public UsrGrpAdm delusr(int uid) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');
    if (!(existeusr(ejecutor.getUid()) && existeusr(uid)))
      throw new SegWebException(173);
    if (estalogueado(uid))// solo puede borrar un usr no logueado
      throw new SegWebException(173);
    Usuario aborrar = new Usuario(uid, 'U');
    if (!ejecutor_valido(ejecutor, aborrar))
      throw new SegWebException(175);

    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean in_transaction = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 178);
      throw new SegWebException(176);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      DatosUsr dusr = aborrar.datosusr();
      DatosCta dcta = aborrar.datoscta();
      Autent aut = aborrar.autent();
      int oid = aborrar.getUsuarioOid();
      String sql;
      sql = "delete from sesiones where uid = " + uid;
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from autent_hist where usuario_oid = " + oid;
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from usuarios where uid = " + uid;
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from miembros_grupos where miembro_oid = " + oid
          + " AND tipo_miembro in (0,1)";
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from datos_cta where "
          + "datoscta_oid = " + dcta.datoscta_oid()
          + "";
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from datos_usr where "
          + "datosusr_oid = " + dusr.datosusr_oid + "";
      logger.debug(sql);
      stm.execute(sql);
      sql = "delete from autent where "
          + "autent_oid = " + aut.autent_oid + "";
      logger.debug(sql);
      stm.execute(sql);
      sql = "insert into borrados values (" + oid + "," + uid + ")";
      logger.debug(sql);
      stm.execute(sql);
      tran.commit();
      in_transaction = false;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(177);
    } finally {
      if (in_transaction) {
        tran.rollback();
      }
      Libera.liberabase(Pool, conn, stm, rs, 178);
    }
    return this;
  }

  private boolean ejecutor_valido(Usuario ejecutor, Usuario aborrar)
      throws Exception {
    int tipo = ejecutor.datoscta().tusr().tipoUsr;
    boolean ret = false;
    switch (tipo) {
      case 1:
        ret = true;
        break;
      case 2:
        ret = (ejecutor.uid() == new Usuario(aborrar.creador_oid(), 'O')
            .uid());
        break;
      default:
        ret = false;
        break;
    }
    return ret;
  }// ejecutor_valido

  private boolean ejecutor_valido_grp(Usuario ejecutor, Grupo aborrar)
      throws Exception {
    int tipo = tusr(ejecutor.uid()).tipoUsr;
    boolean ret = false;
    switch (tipo) {
      case 1:
        ret = true;
        break;
      default:
        ret = (ejecutor.uid() == new Usuario(aborrar.duegno()).uid());
        break;
    }
    return ret;
  }// ejecutor_valido_grp

  public UsrGrpAdm delgrp(int gid) throws Exception {

    AdmSes admses = new AdmSes();
    Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');

    if (!existeusr(ejecutor.uid()))
      throw new SegWebException(251);

    if (!existegrp(gid))
      throw new SegWebException(256);

    if (!estalogueado(ejecutor.uid()))
      throw new SegWebException(250);

    Grupo aborrar = new Grupo(gid);

    if (!ejecutor_valido_grp(ejecutor, aborrar))
      throw new SegWebException(252);

    int oid = aborrar.getGrupoOid();

    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean in_transaction = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 253);
      throw new SegWebException(253);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      stm.execute("delete from miembros_grupos where grupo_oid = " + oid);
      stm.execute("delete from miembros_grupos where "
          + "miembro_oid = " + oid
          + " and tipo_miembro = 2");
      stm.execute(
          "insert into gborrados values (" + oid + "," + gid + ")");
      stm.execute("delete from grupos where gid= " + gid);
      tran.commit();
      in_transaction = false;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(254);
    } finally {
      if (in_transaction) {
        tran.rollback();
      }
      Libera.liberabase(Pool, conn, stm, rs, 255);
    }
    return this;
  }

  /**
   * Agrega al usuario con uid al grupo con gid.
   * 
   * @param uid
   *          uid del usuario que se desea agregar.
   * @param gid
   *          gid del grupo al cual se desea agregar el usuario.
   */
  public void addusrtogrp(int uid, int gid) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');
    Usuario agregar = new Usuario(uid, 'U');
    Usuario creador = new Usuario(agregar.creador_oid(), 'O');
    Grupo grupo = new Grupo(gid);
    if (ejecutor.getLogin().compareTo(grupo.duegno()) == 0
        || grupo.esadmin(ejecutor.getUid())) {
      grupo.addusr(uid);
    } else
      throw new SegWebException(217);
  }

  /**
   * Agrega al usuario con uid como administrador del grupo con gid.
   * 
   * @param uid
   *          uid del usuario que se desea agregar.
   * @param gid
   *          gid del grupo al cual se desea agregar el usuario.
   */
  public void addadmtogrp(int uid, int gid) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');
    Usuario agregar = new Usuario(uid, 'U');
    Usuario creador = new Usuario(agregar.creador_oid(), 'O');
    Grupo grupo = new Grupo(gid);
    if (ejecutor.getLogin().compareTo(grupo.duegno()) == 0) {
      grupo.addadmin(uid);
    } else
      throw new SegWebException(260);
  }

  /**
   * Saca al grupo con gid_hijo del grupo con gid_padre.
   * 
   * @param gid_hijo
   *          gid del grupo que se desea sacar.
   * @param gid_padre
   *          gid del grupo del cual se desea sacar al grupo hijo.
   */
  public void delgrpfromgrp(int gid_hijo, int gid_padre) throws Exception {
    new Grupo(gid_padre).delgrp(gid_hijo);
  } // delgrpfromgrp


  public void addgrptogrp(int gid_hijo, int gid_padre) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');
    Grupo hijo = new Grupo(gid_hijo);
    Grupo padre = new Grupo(gid_padre);

    String duegno_pa = padre.duegno();
    Collection grupos_hijo = Grupo.miembros_grupos(hijo.getGrupoOid());
    for (Iterator iter_grup = grupos_hijo.iterator(); iter_grup.hasNext();) {
      if ((new Grupo(((Integer) (iter_grup.next())).intValue(), 'o')
          .duegno()).compareTo(duegno_pa) != 0) {
        throw new SegWebException(258);
      }
    } // Los grupos miembros del hijo deben tener el mismo duegno que el padre

    if (hijo.duegno().compareTo(ejecutor.getLogin()) == 0
        || hijo.esadmin(ejecutor.uid())) {
      if (ejecutor.getLogin().compareTo(padre.duegno()) != 0
          & !padre.esadmin(ejecutor.getUid())) {
        throw new SegWebException(259);
      }
      padre.addgrp(gid_hijo);
    } else
      throw new SegWebException(257);

  } // addgrptogrp

  public void delusrfromgrp(int uid, int gid) throws Exception {
    Grupo grupo = new Grupo(gid);
    grupo.delusr(uid);
  } // delusrfromgrp

  public void deladmfromgrp(int uid, int gid) throws Exception {
    Grupo grupo = new Grupo(gid);
    grupo.deladmin(uid);
  } // deladmfromgrp

  public boolean perteneceusr(Usuario u, Grupo g) throws Exception {
    return Grupo.pertenece(u.getUsuarioOid(), g.getGrupoOid());
  }

  /**
   * Devuelve true si el grupo con gid_hijo pertenece al grupo con gid_padre.
   */
  public boolean pertenecegrp(int gid_hijo, int gid_padre) throws Exception {
    Grupo padre, hijo;
    try {
      padre = new Grupo(gid_padre);
      hijo = new Grupo(gid_hijo);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      if (e.getMessage().indexOf("246") >= 0)
        return false;
      else
        throw e;
    }
    HashSet m = new HashSet();
    m.add(padre.getGrupoOid());
    return !(padre.cierra(hijo.getGrupoOid(), padre.getGrupoOid(), m));
    // nota: HashSet.contains(x) es igual a !HashSet.add(x) usando
    // Set.add(Object o): returns 'true if this set did not already contain
    // the specified element'
  }

  /**
   * Devuelve una lista de grupos con la forma gid, nomgrupo separados en pares.
   */
  public HashMap grupos() throws Exception {
    HashMap ret = new HashMap();
    DBConnectionManager dbConnectionManager = DBConnectionManager
        .getInstance();
    Connection conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
    ResultSet rs = null;
    Statement stm = null;
    try {
      stm = conn.createStatement();
      rs = stm
          .executeQuery("select gid, nomgrupo from grupos");
      while (rs.next()) {
        ret.put(rs.getInt(1), rs.getString(2));
      }
      return ret;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(321);
    } finally {
      Libera.liberabase(dbConnectionManager, conn, stm, rs, 322);
    }
  }

  /**
   * Devuelve una lista de usuarios con la forma uid, login separados en pares.
   */
  public HashMap usuarios() throws Exception {
    HashMap ret = new HashMap();
    DBConnectionManager dbConnectionManager = DBConnectionManager
        .getInstance();
    Connection conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
    ResultSet rs = null;
    Statement stm = null;
    try {
      stm = conn.createStatement();
      rs = stm.executeQuery("select uid, login from usuarios");
      while (rs.next()) {
        ret.put(rs.getInt(1), rs.getString(2));
      }
      return ret;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(327);
    } finally {
      Libera.liberabase(dbConnectionManager, conn, stm, rs, 328);
    }
  }

  /**
   * @return El proximo gid libre.
   */
  public int getNextGid() throws Exception {
    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean in_transaction = false;
    int ret = 0;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 323);
      throw new SegWebException(323);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      rs = stm.executeQuery("select max(gid) from grupos");
      rs.next();
      ret = rs.getInt(1);
      ret = ret + 1;
      tran.commit();
      in_transaction = false;
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(324);
    } finally {
      if (in_transaction) {
        tran.rollback();
      }
      Libera.liberabase(Pool, conn, stm, rs, 325);
    }
    return ret;
  }

  /**
   * Permite a un administrador de seguridad eliminar el locktime de un usuario,
   * de modo que pueda acceder al sistema nuevamente sin tener que esperar.
   * 
   * @param uid_usr
   *          El usuario a desbloquear.
   */
  public UsrGrpAdm clear_login_lock(int uid_usr) throws Exception {
    AdmSes admses = new AdmSes();
    Usuario adm = new Usuario(admses.getEjecutor_oid(), 'O');
    if (!existeusr(adm.uid()))
      throw new SegWebException(342);
    if (!estalogueado(adm.uid()))
      throw new SegWebException(343);
    Usuario usr = new Usuario(uid_usr, 'U');
    if (adm.datoscta().tusr().tipoUsr != 1
        && adm.datoscta().tusr().tipoUsr != 2)
      throw new SegWebException(344);

    DBConnectionManager Pool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    Transaction tran = null;
    boolean bok = false;
    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.createStatement();
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      Libera.liberabase(Pool, conn, stm, rs, 345);
      throw new SegWebException(345);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      bok = true;
      HLogin hlog = usr.datoscta().hlogin();
      hlog.last_login_lock.setTime(new Date(0));
      usr.datoscta().sethlogin(hlog);
      usr.datoscta().save();
      usr.update();
      tran.commit();
      bok = false;
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new SegWebException(346);
    } finally {
      if (bok)
        tran.rollback();
      Libera.liberabase(Pool, conn, stm, rs, 347);
    }
    return this;
  }
}
