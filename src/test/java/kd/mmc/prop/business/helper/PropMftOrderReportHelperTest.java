package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class PropMftOrderReportHelperTest {

    @Test
    void idsBecomeStrings() {
        assertEquals(new HashSet<>(Arrays.asList("1", "22")),
                PropMftOrderReportHelper.convertLongToStringSet(new HashSet<>(Arrays.asList(1L, 22L))));
    }
}
