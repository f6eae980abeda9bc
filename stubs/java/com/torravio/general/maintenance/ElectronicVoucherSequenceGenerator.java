// Stand-in for the Torravio platform's ElectronicVoucherSequenceGenerator: the next id of an electronic voucher.
package com.torravio.general.maintenance;

public final class ElectronicVoucherSequenceGenerator {

    private ElectronicVoucherSequenceGenerator() {
    }

    public static long getNextSequenceCode(String docType) throws Exception {
        return ElectronicVoucherSequence.nextValue("ID-" + docType);
    }
}
