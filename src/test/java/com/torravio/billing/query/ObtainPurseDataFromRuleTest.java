/*
 * Calls the static ObtainPurseDataFromRule.getDayCategory directly against TREGLASRANGOS rows,
 * checking both bounds of two adjacent day ranges and a value outside them.
 */
package com.torravio.billing.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.billing.DatabaseTest;

class ObtainPurseDataFromRuleTest extends DatabaseTest {

    @Test
    void answersTheCategoryOfTheRangeTheDaysFallInAndErrorOutsideEveryRange() {
        // The 91–999 range is stored under rule 35, not 34. That is why 120 must still answer
        // "error".
        sql("INSERT INTO TREGLASRANGOS VALUES (34, 'DIAS', 0, 30, 'CATEGORIA', 'A'), (34, 'DIAS', 0, 30, 'PORCENTAJE', '1'),"
                + " (34, 'DIAS', 31, 90, 'CATEGORIA', 'B'), (34, 'DIAS', 31, 90, 'PORCENTAJE', '5'), (35, 'DIAS', 91, 999, 'CATEGORIA', 'X')");
        // 30 is the inclusive top of the first range and 31 the bottom of the second.
        assertEquals("A", ObtainPurseDataFromRule.getDayCategory(30));
        assertEquals("B", ObtainPurseDataFromRule.getDayCategory(31));
        assertEquals("error", ObtainPurseDataFromRule.getDayCategory(120));
    }
}
