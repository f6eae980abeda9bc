// Stand-in for the Torravio platform's UploadFilesToServer: file upload; the module only uses its logger.
package com.torravio.inventory.maintenance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadFilesToServer {

    public static final Logger LOGGER = LoggerFactory.getLogger(UploadFilesToServer.class);
}
