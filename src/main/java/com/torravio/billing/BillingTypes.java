/*
 * Maps each billing operation kind to the short code string that getType returns.
 */
package com.torravio.billing;

public enum BillingTypes {
	
	INGRESO("I"),
	EGRESO("E"),
	ANULACIONFACTURA("AF"),
	ANULACIONNOTASENTREGA("AN");
	
	private String type;
	
	private BillingTypes(String type){	
		this.type=type;
	}
	
	public String getType() throws Exception{	        
		return this.type;	        
	}	
}
