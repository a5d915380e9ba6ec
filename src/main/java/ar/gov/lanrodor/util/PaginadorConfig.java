/*
 * Holds a Paginador's sizing, pages per block and items per page, plus two name strings. It has no
 * setters, so nothing changes after construction.
 */
package ar.gov.lanrodor.util;

public class PaginadorConfig {
    public static final String NOMBRE_PAGINADOR = "paginador";
    public static final String NOMBRE_NRO_PAG = "nroPagina";
    public static final String NOMBRE_BUSCADOR = "buscador";
    public static final String ORIGEN = "origen";
    /**
     * These defaults apply whenever a constructor does not set the sizes.
     */
    public static final int CANT_PAGINAS = 5;
    public static final int CANT_ITEMS_PAGINA = 10;

    private int cantPaginasMostrar = CANT_PAGINAS;
    private int cantItemsPagina = CANT_ITEMS_PAGINA;
    private String nombrePaginador = PaginadorConfig.NOMBRE_PAGINADOR;
    private String nombreNroPagina = PaginadorConfig.NOMBRE_NRO_PAG;
    
    public PaginadorConfig(){
        
    }

    /**
     * Leaves both name strings at their defaults.
     */
    public PaginadorConfig(int cantPaginasMostrar, int cantItemsPagina) {
        this.cantPaginasMostrar = cantPaginasMostrar;
        this.cantItemsPagina = cantItemsPagina;
    }

    public PaginadorConfig(int cantPaginasMostrar, int cantItemsPagina, String nombrePaginador, String nombreNroPagina) {
        this.nombrePaginador = nombrePaginador;
        this.nombreNroPagina = nombreNroPagina;
        this.cantPaginasMostrar = cantPaginasMostrar;
        this.cantItemsPagina = cantItemsPagina;
    }

    public int getCantItemsPagina() {
        return this.cantItemsPagina;
    }

    public int getCantPaginasMostrar() {
        return this.cantPaginasMostrar;
    }

    /**
     * Items in one block of pages, 50 with the defaults; Paginador moves its offset by this
     * amount.
     */
    public int getTotalItemsPaginas(){
        return cantPaginasMostrar * cantItemsPagina;
    }
    
    public String getNombreNroPagina() {
        return this.nombreNroPagina;
    }

    public String getNombrePaginador() {
        return this.nombrePaginador;
    }
}
