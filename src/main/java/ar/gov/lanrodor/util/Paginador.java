/*
 * Splits a Buscador's results into numbered pages and loads them one block at a time. A block is
 * getCantPaginasMostrar pages of getCantItemsPagina items each, fetched by buscarPaginas from a
 * 1-based item offset. paginasActuales holds the loaded pages, and cantItemsAnteriores counts the
 * items before them. Page numbers and the navigation flags are derived from these two fields, and
 * every move ends by calling buscador.irAPagina.
 */
package ar.gov.lanrodor.util;

import java.util.ArrayList;
import java.util.List;

public class Paginador<T>{

    private PaginadorConfig configuracion;
    /**
     * Items before the first loaded page; it only moves in steps of getTotalItemsPaginas, so it
     * stays a multiple of that.
     */
    private int cantItemsAnteriores = 0;
    private List<List<T>> paginasActuales;
    private int nroPaginaActual = 0;
    private Buscador<T> buscador;
    private String origen;
    /**
     * -1 in this field and the next means the value has not yet been asked of the Buscador.
     */
    private int cantTotalItems = -1;
    private int cantTotalPaginas = -1;

    public Paginador(Buscador<T> buscador, String origen) {
        this(buscador, origen, new PaginadorConfig());
    }

    public Paginador(Buscador<T> buscador, String origen, int cantPaginasMostrar, int cantItemsPagina) {
        this(buscador, origen, new PaginadorConfig(cantPaginasMostrar, cantItemsPagina));
    }

    public Paginador(Buscador<T> buscador, String origen, PaginadorConfig configuracion) {
        this.configuracion = configuracion;
        this.origen = origen;
        this.buscador = buscador;
        cantItemsAnteriores = 0;
        // Loads the first block at once, so the Buscador must be ready to search when it is passed
        // in.
        paginasActuales = buscador.buscarPaginas(1, configuracion.getCantItemsPagina(), configuracion.getCantPaginasMostrar());
        nroPaginaActual = 1;
        buscador.irAPagina(nroPaginaActual, getItemsPaginaActual());
    }

    public void irAdelante() {
        cantItemsAnteriores += configuracion.getTotalItemsPaginas();
        paginasActuales = buscador.buscarPaginas(cantItemsAnteriores + 1, configuracion.getCantItemsPagina(), configuracion.getCantPaginasMostrar());
        // With 5 pages of 10, offset 0 becomes 50, the search starts at item 51, and the current
        // page is 50/10+1 = 6.
        nroPaginaActual = getCantPaginasAnteriores() + 1;
        buscador.irAPagina(nroPaginaActual, getItemsPaginaActual());
    }

    public void irAtras() {
        // This must run before the offset drops: with offset 50 it yields page 5, the last page of
        // the previous block.
        nroPaginaActual = getCantPaginasAnteriores();
        cantItemsAnteriores -= configuracion.getTotalItemsPaginas();
        paginasActuales = buscador.buscarPaginas(cantItemsAnteriores + 1, configuracion.getCantItemsPagina(), configuracion.getCantPaginasMostrar());
        buscador.irAPagina(nroPaginaActual, getItemsPaginaActual());
    }

    public List<T> getItemsPaginaActual(){
        if(!paginasActuales.isEmpty()) {
            // Maps the page number to its slot in the block; with 5 shown, page 1 and page 6 both
            // read index 0.
            return paginasActuales.get((nroPaginaActual - 1) % configuracion.getCantPaginasMostrar());
        }
        return new ArrayList<T>();
    }

    public void irAPagina(int nroPagina){
        // No search happens here, so the page must lie inside the loaded block.
        nroPaginaActual = nroPagina;
        buscador.irAPagina(nroPaginaActual, getItemsPaginaActual());
    }

    public boolean isIrAtrasHabilitado(){
        if(cantItemsAnteriores != 0){
            return true;
        }
        return false;
    }

    public boolean isIrAdelanteHabilitado(){
        // Forward is enabled only when the last search returned more pages than one block shows.
        if(getCantPaginasCargadas() > configuracion.getCantPaginasMostrar()){
            return true;
        }
        return false;
    }

    public int[] getNrosPaginasActuales(){
        // On the last block only the loaded pages are numbered; otherwise it is exactly one block,
        // e.g. pages 6 to 10 after offset 50.
        int cant = isIrAdelanteHabilitado()?configuracion.getCantPaginasMostrar():getCantPaginasCargadas();
        int desde = getCantPaginasAnteriores() + 1;
        int[] nrosPaginas = new int[cant];
        for(int i = 0; i < cant; i++){
            nrosPaginas[i] = desde + i;
        }
        return nrosPaginas;
    }

    public int getNroPaginaActual(){
        return nroPaginaActual;
    }

    public int getNroPaginaAnteriorNoMostrada(){
        return getCantPaginasAnteriores();
    }

    public int getNroPaginaSiguienteNoMostrada(){
        if(!isIrAdelanteHabilitado()){
            return 0;
        }
        // Offset 50 with 10 per page and 5 shown gives 5+5+1 = 11.
        return getCantPaginasAnteriores() + configuracion.getCantPaginasMostrar() + 1;
    }

    public int getCantTotalItems(){
        if(cantTotalItems == -1){
            cantTotalItems = buscador.getCantTotalItems();
        }
        return cantTotalItems;
    }

    public int getCantTotalPaginas(){
        if(cantTotalPaginas == -1){
            cantTotalPaginas = buscador.getCantTotalPaginas();
        }
        return cantTotalPaginas;
    }

    private int getCantPaginasCargadas(){
        return paginasActuales.size();
    }

    private int getCantPaginasAnteriores(){
        return cantItemsAnteriores/configuracion.getCantItemsPagina();
    }

    public int getConjuntoDePaginasActual(){
        // Counts blocks from 1: offset 50 with a 50-item block gives 2.
        return 1+(cantItemsAnteriores/configuracion.getTotalItemsPaginas());
    }

    public String getOrigen() {
        return this.origen;
    }

    public PaginadorConfig getConfiguracion() {
        return this.configuracion;
    }
}
