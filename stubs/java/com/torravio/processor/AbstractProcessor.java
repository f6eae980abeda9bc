// Stand-in for the Torravio platform's AbstractProcessor: a processor the platform routes a whole message to.
package com.torravio.processor;

import com.torravio.dto.management.Detail;
import com.torravio.processor.helper.ProcessorHelper;

public abstract class AbstractProcessor {

    protected static final ProcessorHelper PROCESSOR_HELPER = ProcessorHelper.getInstance();

    public abstract Detail process(Detail detail) throws Exception;
}
