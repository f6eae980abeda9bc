/*
 * Runs rule 34 with the day count under DIAS and returns the rule's CATEGORIA as text; any
 * exception, including a missing CATEGORIA, yields "error".
 */
package com.torravio.billing.query;

import com.torravio.rules.helper.RuleHelper;

import java.util.HashMap;

public class ObtainPurseDataFromRule {
	
	public static String getDayCategory(final Integer dia) {
		String value = "";
		try {
			value = RuleHelper.getInstance().executeRule(Integer.valueOf(34), new HashMap<String, Object>() {
				{
					put("DIAS", dia);
				}
			}).get("CATEGORIA").toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			value = "error";
		}
		return value;
	}

}
