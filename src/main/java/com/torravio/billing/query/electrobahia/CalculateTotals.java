/*
 * Computes a sale's discount and payable total from the fields of a Detail, then writes them into
 * each record of its SPECIAL table. execute reads the amounts, turns the percent fields into
 * fractions and picks the discount source. When TOTALDESCUENTO is nonzero it uses that table
 * discount; otherwise it uses a financing discount from getDescuento. getTotal then combines the
 * base, discount, IVA and down payment. For cash payments, any fractional part of the total is
 * folded into the discount and the total is recomputed.
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalculateTotals extends QueryCommand {

	private static final String TOTAL = "TOTAL";
	private static final String PORCENTAJEDESCUENTO = "PORCENTAJEDESCUENTO";
	private static final String PORCENTAJEEXTRA = "PORCENTAJEEXTRA";
	private static final String ENTRADA = "ENTRADA";
	private static final String DESCUENTOEXTRA = "DESCUENTOEXTRA";
	private static final String TARIFAIVA = "TARIFAIVA";
	private static final String TOTALSINDESCUENTO = "TOTALSINDESCUENTO";
	private static final String TOTALGRAVAIVA = "TOTALGRAVAIVA";
	/**
	 * Multiplier that turns a percent into a fraction, e.g. 12 becomes 0.1200 once scaled to four
	 * places.
	 */
	private static final BigDecimal PORCIENTO = new BigDecimal(.01);
	private static final String PORCENTAJEDESCUENTODEVUELTO = "PORCENTAJEDESCUENTODEVUELTO";
	private static final String DESCUENTODEVUELTO = "DESCUENTODEVUELTO";
private static final String FORMAPAGO = "FORMAPAGO";
private static final String TOTALDESCUENTO = "TOTALDESCUENTO";
private static final String TOTALIVA = "TOTALIVA";
private static final String INTERES = "INTERES";
private static final String NUMEROCUOTAS = "NUMEROCUOTAS";
private static final BigDecimal INTERESMENSUAL = new BigDecimal(3);
private static final BigDecimal DOCE = new BigDecimal(12);
private static final BigDecimal NEGATIVO = new BigDecimal(-1); 
private static final BigDecimal PORCENTAJEDESC = new BigDecimal(0.800);
	@Override
	public Detail execute(Detail pDetail) throws Exception {
	   boolean cambiarTotal=false;
	   String formaPago=pDetail.findFieldByName(FORMAPAGO).getStringValue();
	   
		BigDecimal totalSinDescuento = pDetail.findFieldByName(TOTALSINDESCUENTO).getBigDecimalValue();
		BigDecimal tarifaIva = pDetail.findFieldByName(TARIFAIVA).getBigDecimalValue();
		BigDecimal porcentajeDescuento = pDetail.findFieldByName(PORCENTAJEDESCUENTO).getBigDecimalValue();
		BigDecimal porcentajeExtra = pDetail.findFieldByName(PORCENTAJEEXTRA).getBigDecimalValue();
		BigDecimal entrada = pDetail.findFieldByName(ENTRADA).getBigDecimalValue();
		BigDecimal totalGravaIva = pDetail.findFieldByName(TOTALGRAVAIVA).getBigDecimalValue();
		BigDecimal totalDescuento = pDetail.findFieldByName(TOTALDESCUENTO).getBigDecimalValue();
		BigDecimal totalIva = pDetail.findFieldByName(TOTALIVA).getBigDecimalValue();
		BigDecimal numeroCuotas=pDetail.findFieldByName(NUMEROCUOTAS).getBigDecimalValue();
		BigDecimal valorDescuento=BigDecimal.ZERO;
		BigDecimal valorDescuentoAuxiliar=BigDecimal.ZERO;
		BigDecimal total=BigDecimal.ZERO;
		BigDecimal descuentoExtra = pDetail.findFieldByName(DESCUENTOEXTRA).getBigDecimalValue();
		BigDecimal inversoPorcentajeDescuento = BigDecimal.ZERO;
		BigDecimal totalAuxiliar = BigDecimal.ZERO;
		BigDecimal iva1=BigDecimal.ONE;
		BigDecimal descuentoAdicional=BigDecimal.ZERO;
		BigDecimal porcentajeDevuelto=pDetail.findFieldByName(PORCENTAJEDESCUENTO).getBigDecimalValue();
		BigDecimal interes=pDetail.findFieldByName(INTERES).getBigDecimalValue();
		
		BigDecimal ivaaEnviar=BigDecimal.ZERO;
		// Converts the percent rate to a fraction and forms 1 + rate, e.g. TARIFAIVA 12 gives
		// 0.1200 and iva1 1.1200, the divisor used to strip IVA from IVA-inclusive amounts.
		tarifaIva = tarifaIva.multiply(PORCIENTO).setScale(4, RoundingMode.HALF_DOWN);
		iva1 = iva1.add(tarifaIva).setScale(4, RoundingMode.HALF_DOWN);

		porcentajeDescuento = porcentajeDescuento.multiply(PORCIENTO).setScale(4, RoundingMode.HALF_DOWN);

		inversoPorcentajeDescuento = BigDecimal.ONE.subtract(porcentajeDescuento);

		// With iva1 at 1.1200, an extra of 11.20 becomes 10.0000.
		descuentoExtra = descuentoExtra.divide(iva1, 4, RoundingMode.HALF_DOWN);//descuento sin iva

		// A nonzero table discount takes precedence: the financing discount is not computed, and
		// the IVA passed on is the stored TOTALIVA unchanged.
		if (totalDescuento.compareTo(BigDecimal.ZERO) != 0) {
			//si hay descuento en las tablas

			valorDescuento =getValorDescuento(valorDescuento, totalDescuento.add(descuentoExtra).setScale(4, RoundingMode.HALF_DOWN));//los descuentos
			ivaaEnviar=totalIva;
			// Effective discount fraction over the undiscounted base; a zero TOTALSINDESCUENTO
			// makes this divide throw ArithmeticException.
			porcentajeDescuento = valorDescuento.divide(totalSinDescuento, 4, RoundingMode.HALF_DOWN);
			inversoPorcentajeDescuento= BigDecimal.ONE.subtract(porcentajeDescuento).setScale(4, RoundingMode.HALF_DOWN);


		} else {

			// Without a table discount, the financing discount plus the extra forms the whole
			// discount; getValorDescuento with a zero start only rescales it.
			valorDescuento = getValorDescuento(valorDescuento, (totalDescuento.add(getDescuento(totalSinDescuento,
					porcentajeDescuento, tarifaIva, entrada, totalGravaIva,numeroCuotas,interes))).add(descuentoExtra).setScale(4, RoundingMode.HALF_DOWN));//el extra
			porcentajeDescuento = valorDescuento.divide(totalSinDescuento, 4, RoundingMode.HALF_DOWN);
			inversoPorcentajeDescuento= BigDecimal.ONE.subtract(porcentajeDescuento).setScale(4, RoundingMode.HALF_DOWN);
			// IVA is recomputed on the taxable part reduced by the same discount fraction, e.g. 50
			// taxable, a 0.1000 discount and a 0.12 rate give 5.4000.
			ivaaEnviar= totalGravaIva.multiply(BigDecimal.ONE.subtract(porcentajeDescuento)).multiply(tarifaIva).setScale(4, RoundingMode.HALF_DOWN);

		}

		
		total = getTotal(totalSinDescuento, valorDescuento, ivaaEnviar, entrada.setScale(4, RoundingMode.HALF_DOWN));
		// For payment code EFE, a fractional total is rounded down by moving its fraction into the
		// discount. With a total of 80.35, the 0.35 is divided by iva1 (1.12 gives 0.31 at two
		// places) and added to valorDescuento. The total is then rebuilt with IVA recomputed on
		// the new fraction.
		if(formaPago.compareTo("EFE")==0 && total.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0) {
			descuentoExtra = descuentoExtra.add(total.remainder(BigDecimal.ONE)).setScale(4, RoundingMode.HALF_DOWN);
			valorDescuento = valorDescuento.add(total.remainder(BigDecimal.ONE).divide(iva1, 2, RoundingMode.HALF_DOWN)).setScale(4, RoundingMode.HALF_DOWN);

			porcentajeDescuento = valorDescuento.divide(totalSinDescuento,4,RoundingMode.HALF_UP); 
			inversoPorcentajeDescuento= BigDecimal.ONE.subtract(porcentajeDescuento).setScale(4, RoundingMode.HALF_DOWN);

			total = getTotal(totalSinDescuento, valorDescuento, totalGravaIva.multiply(BigDecimal.ONE.subtract(porcentajeDescuento)).multiply(tarifaIva), entrada).setScale(4, RoundingMode.HALF_DOWN);


		}


		// Results go into every record of SPECIAL, so an empty table means nothing is written;
		// DESCUENTODEVUELTO always receives zero.
		final Iterable<Record> records = pDetail.findTableByName("SPECIAL").getRecords();
		for (Record rec : records) {
			rec.findFieldByName("VALORDESCUENTO").setValue(valorDescuento);
			rec.findFieldByName(TOTAL).setValue(total);
			rec.findFieldByName(DESCUENTODEVUELTO).setValue(descuentoAdicional);
			// Stored back as a percent, e.g. 0.0850 becomes 8.5000.
			rec.findFieldByName(PORCENTAJEDESCUENTODEVUELTO).setValue((porcentajeDescuento.multiply(new BigDecimal(100))));
		}
		return pDetail;

	}
	/**
	 * Rounds each input to four places, then computes base minus discount plus IVA minus down
	 * payment, e.g. 100 - 10 + 10.80 - 20 = 80.8000; the result is negative if the down payment
	 * exceeds the rest.
	 */
	public BigDecimal getTotal(BigDecimal totalSinDescuento,BigDecimal valorDescuento,BigDecimal totalIva,BigDecimal entrada)
	{
		totalSinDescuento=totalSinDescuento.setScale(4, RoundingMode.HALF_DOWN);
		valorDescuento=valorDescuento.setScale(4, RoundingMode.HALF_DOWN);
		totalIva=totalIva.setScale(4, RoundingMode.HALF_DOWN);
		entrada=entrada.setScale(4, RoundingMode.HALF_DOWN);
		BigDecimal totalconDescuento=totalSinDescuento.subtract(valorDescuento);
		BigDecimal total=totalconDescuento.add(totalIva);//+iva
		total=total.subtract(entrada);
		total=total.setScale(4, RoundingMode.HALF_DOWN);
		return total;

	}
	/**
	 * Returns the discount, net of IVA, equal to the gap between the IVA-inclusive list price and
	 * the installment plan price, plus the interest contained in the installments.
	 */
	public BigDecimal getDescuento(BigDecimal totalSinDescuento,BigDecimal porcentajeDescuento,BigDecimal tarifaIva,BigDecimal entrada,BigDecimal totalGravaIva,BigDecimal numeroCuotas,BigDecimal interes) {
		totalSinDescuento=totalSinDescuento.setScale(2, RoundingMode.HALF_DOWN);
		porcentajeDescuento=porcentajeDescuento.setScale(4, RoundingMode.HALF_DOWN);
		tarifaIva=tarifaIva.setScale(4, RoundingMode.HALF_DOWN);
		entrada=entrada.setScale(4, RoundingMode.HALF_DOWN);
		// Returning here also keeps the later divisions by numeroCuotas from dividing by zero.
		if (numeroCuotas.signum() == 0)
			return BigDecimal.ZERO;//sin cuotas no hay financiamiento que descontar
		
		    // Gross price is the taxable part with IVA plus the untaxed remainder, e.g. a total of
		    // 100 with 60 taxable at 0.12 gives 67.20 + 40 = 107.20.
		    BigDecimal cuotaManual=(totalGravaIva.multiply(BigDecimal.ONE.add(tarifaIva)).add(totalSinDescuento.subtract(totalGravaIva))).setScale(2, RoundingMode.HALF_DOWN);
		    cuotaManual=cuotaManual.multiply(PORCENTAJEDESC).subtract(entrada);
		    // Adds INTERESMENSUAL percent per installment as a flat surcharge, e.g. 6 installments
		    // give a factor of 1.18. The amount is then split into equal installments at two
		    // places.
		    cuotaManual=cuotaManual.multiply( BigDecimal.ONE.add((  (INTERESMENSUAL.multiply(numeroCuotas)).multiply(PORCIENTO) )));
		    cuotaManual=cuotaManual.divide(numeroCuotas,2 , RoundingMode.HALF_DOWN);
		    
		    BigDecimal precioFinal=(numeroCuotas.multiply(cuotaManual)).add(entrada);
		    // Converts the annual INTERES percent to a monthly rate at nine places, e.g. 12 gives
		    // 0.010000000.
		    BigDecimal tasaMensual=(interes.multiply(PORCIENTO)).divide(DOCE,9 , RoundingMode.HALF_DOWN);
		  
		    
		    //cuotamanual*((1-(1+tasamensual)^-cuotas)/(tasamensual)); sin interes, cuotamanual*cuotas
		    BigDecimal exponente=new BigDecimal(Math.pow(BigDecimal.ONE.add(tasaMensual).doubleValue(),(NEGATIVO.multiply(numeroCuotas)).doubleValue()));
		    // Present value of the installments at the monthly rate; a zero rate uses the plain
		    // product, which also avoids dividing by zero.
		    BigDecimal valorTabla=tasaMensual.signum() == 0 ? cuotaManual.multiply(numeroCuotas) : cuotaManual.multiply(BigDecimal.ONE.subtract(exponente)).divide(tasaMensual,9 , RoundingMode.FLOOR);	  
		    
		    // Interest contained in the installments: their nominal sum minus their present value.
		    BigDecimal valorInteres=(cuotaManual.multiply(numeroCuotas)).subtract(valorTabla);
		    BigDecimal descuento=((totalSinDescuento.multiply(BigDecimal.ONE.add(tarifaIva))).subtract(precioFinal)).add(valorInteres);
		    
		    
		    
		    // Dividing by 1 + rate expresses the discount without IVA, on the same basis as
		    // totalSinDescuento.
		    return descuento.divide(BigDecimal.ONE.add(tarifaIva),4, RoundingMode.HALF_DOWN);	
	}
	/**
	 * Sum of both values, each rounded to four places.
	 */
	public BigDecimal getValorDescuento(BigDecimal valorInicial,BigDecimal valorAdicional) {
		return (valorInicial.setScale(4, RoundingMode.HALF_DOWN).add(valorAdicional.setScale(4, RoundingMode.HALF_DOWN)));
	}
}
