package com.torravio.billing.helper;

/**
 *
 * Tipos de Procesos para la transaccion generica
 */
public enum ProcessTypes {
    /**
     * The process string differs from the constant name, so code matching on it must use
     * getProcess, not name().
     */
    PPORTION_QUOTAS("APPORTION_QUOTAS");

    private final String process;

    /**
     * Constructor
     */
    private ProcessTypes(String pProcess) {
        this.process = pProcess;
    }

    /**
     * @return retorna el Tipo de proceso
     */
    public String getProcess() throws Exception {
        return this.process;
    }

}
