package utilPackage;

import java.util.concurrent.TimeUnit;

/*
 * A stop watch: start() gives a running watch, time() the time since
 */
public class TimeWatch {

    private long starts;

    private TimeWatch() {
        reset();
    }

    public static TimeWatch start() {
        return new TimeWatch();
    }

    public TimeWatch reset() {
        starts = System.currentTimeMillis();
        return this;
    }

    public long time(TimeUnit unit) {
        return unit.convert(System.currentTimeMillis() - starts, TimeUnit.MILLISECONDS);
    }
}
