// Stand-in for the Torravio platform's AbstractReverse: a command the platform runs when a transaction is reversed.
package com.torravio.inventory;

import com.torravio.dto.management.Detail;

public interface AbstractReverse {

    Detail reverse(Detail detail) throws Exception;
}
