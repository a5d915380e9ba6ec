/*
 * Spells out an amount in uppercase Spanish words, with the cents appended after CON.
 * numeroALetras splits the whole part into millions, thousands and units, hands each group below a
 * thousand to numeroXXXALetras, and adds the MILLON, MILLONES and MIL words itself. Spacing
 * between words is not normalised, so results can contain doubled spaces.
 */
package mcr.deprecated;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class NumeroALetras
{
    /**
     * Spells 1 to 999, with 0 giving an empty string. Exactly 100 is CIEN and other hundreds use
     * aCentena; values below 16 come straight from aUnidad, 20 is VEINTE, 16-29 join DIECI or
     * VEINTI to the unit, and from 30 up the tens word is joined to the unit with Y.
     */
    private static String numeroXXXALetras(long valor)
    {
        String aUnidad[] = {"UN","DOS","TRES","CUATRO","CINCO","SEIS","SIETE","OCHO","NUEVE","DIEZ","ONCE","DOCE","TRECE","CATORCE","QUINCE"};
        String aCentena[] = {"CIENTO","DOSCIENTOS","TRESCIENTOS","CUATROCIENTOS","QUINIENTOS","SEISCIENTOS","SETECIENTOS","OCHOCIENTOS","NOVECIENTOS"};
        String aDecena[] = {"DIECI","VEINTI","TREINTA","CUARENTA","CINCUENTA","SESENTA","SETENTA","OCHENTA","NOVENTA"};
        String linea;

        if (valor == 100)
        {
            linea = " CIEN";
        }
        else
        {
            linea = "";
            int centena= (int)(valor/100);
            // For 345: centena 3, doble 45, decena 4, unidad 5, giving TRESCIENTOS, CUARENTA, Y,
            // CINCO.
            int doble = (int)(valor - (centena*100));
            int decena=(int)((valor/10) - (centena*10));
            int unidad=(int)(valor - (decena*10) - (centena*100));

            //Centenas
            if (centena > 0)
            {
                linea = linea + aCentena[centena-1] + " ";
            }
            //Decenas y unidades
            if (doble > 0)
            {
                if (doble == 20)
                {
                    linea = linea + " VEINTE";
                }
                else
                {
                    if (doble < 16)
                    {
                        linea = linea + aUnidad[doble-1];
                    }
                    else
                    {
                    	linea = linea + " " + aDecena[decena-1];
                        if (decena > 2)
                        {
                        	if (unidad != 0)
                        	{
                        		linea = linea + " Y ";
                        	}
                        }
                        if (unidad > 0)
                        {
                        	linea = linea + aUnidad[unidad-1];
                        }
                   	}
              	}
            }
        }
        return linea;
    }

    public static String numeroALetras(double valor)
    {
    	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        char simbolo = dfs.getDecimalSeparator();
        NumberFormat form = new DecimalFormat("#########0.00");
        // The two-decimal text supplies the cents: 1234.5 formats as 1234.50, so decimales is 50;
        // the separator comes from the default locale, as it does for this DecimalFormat.
        String valor_s = form.format(valor);

    	long numero = (long)(Math.round(valor * 100) / 100.0); // the whole part of the rounded amount, as in valor_s
    	int lugar_del_punto = valor_s.indexOf(simbolo);
        String parte_decimal = valor_s.substring(lugar_del_punto+1);
        int decimales = Integer.parseInt(parte_decimal);
        String linea = "";

    	// A zero whole part yields CERO, or MENOS CERO for a negative amount with cents, so -0.25
    	// ends as MENOS CERO CON  VEINTICINCO.
    	if (numero == 0)
    	{
    		linea = (valor < 0 && decimales > 0) ? "MENOS CERO" : "CERO";
    	}
    	else
    	{
    		if (numero < 0)
    		{
                linea = "MENOS ";
    		}
    		else
    		{
        		if (numero == 1)
        		{
        			linea = "";
        		}
        		else
        		{
        			if (numero > 1)
        			{
        				linea = "";
        			}
        		}
        	}
    	}

        numero = (numero < 0) ? -numero : numero;
    	// For 2345678: millones 2, miles 345, unidades 678; exactly one million or one thousand
    	// are written as UN MILLON and MIL instead of going through numeroXXXALetras.
    	long millones= numero/1000000;
    	long miles=(numero-(millones*1000000))/1000;
    	long unidades=(numero-((millones*1000000)+(miles*1000)));

        if (millones == 1)
        {
        	linea = linea + " UN MILLON ";
        }
        else
        {
        	if (millones > 1)
        	{
        		linea = linea + numeroXXXALetras(millones) + " MILLONES ";
        	}
        }

        if (miles == 1)
        {
        	linea = linea + " MIL ";
       	}
        else
        {
        	if (miles > 1)
        	{
        		linea = linea + numeroXXXALetras(miles) + " MIL ";
        	}
  		}

        if (unidades > 0)
        {
			linea = linea + numeroXXXALetras(unidades);
        }

        // Cents are spelled as a whole number, so 0.05 gives CERO CON CINCO.
        if (decimales > 0)
        {
			linea = linea + " CON " + numeroXXXALetras(decimales);
        }
        return linea;
    }

}
