package cn.valririo.www.service.upload;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintRouteKey;
import cn.valririo.www.log.AppLogger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Print job service. Jobs run one after another on a worker thread: a job without an index goes to
 * the receipt printer, a job with an index (kitchen printer 0-3 or printer uid) to the printer
 * registered for its route (job class + index).
 */
public class HardwareService {
    /** Serial Port Profile UUID of Bluetooth printers. */
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static volatile HardwareService instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hardware-service");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<PrintRouteKey, BasePrinter> routes = new ConcurrentHashMap<>();
    private volatile BasePrinter receiptPrinter;

    public static HardwareService getInstance() {
        if (instance == null) {
            synchronized (HardwareService.class) {
                if (instance == null) {
                    instance = new HardwareService();
                }
            }
        }
        return instance;
    }

    public void setReceiptPrinter(BasePrinter printer) {
        receiptPrinter = printer;
    }

    public BasePrinter getReceiptPrinter() {
        return receiptPrinter;
    }

    public void addRoute(PrintRouteKey key, BasePrinter printer) {
        routes.put(new PrintRouteKey(key.getJobClass(), key.getIndex()), printer);
    }

    public void removeRoute(PrintRouteKey key) {
        routes.remove(key);
    }

    public boolean isRouteAvailable(PrintRouteKey key) {
        return key != null && routes.containsKey(key);
    }

    public boolean hasRoute(PrintRouteKey key) {
        return isRouteAvailable(key);
    }

    public boolean hasPrinter(PrintRouteKey key) {
        return isRouteAvailable(key);
    }

    /** Prints a job on the receipt printer. */
    public void submit(final Object job) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                execute(job, receiptPrinter, "receipt");
            }
        });
    }

    /** Prints a job on the printer of its route (job class + index). */
    public void submit(final Object job, final long index) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                execute(job, routes.get(new PrintRouteKey(job.getClass(), index)), "route " + index);
            }
        });
    }

    public void addJob(Object job) {
        submit(job);
    }

    public void addTask(Object job) {
        submit(job);
    }

    public void print(Object job) {
        submit(job);
    }

    public void addPrintJob(Object job) {
        submit(job);
    }

    public void addPrintTask(Object job) {
        submit(job);
    }

    public void printToDevice(Object job, long index) {
        submit(job, index);
    }

    public void dispatch(Object job, long index) {
        submit(job, index);
    }

    public void addKitchenTask(Object job, long index) {
        submit(job, index);
    }

    public void addKitchenPrintJob(Object job, long index) {
        submit(job, index);
    }

    private void execute(Object job, BasePrinter printer, String target) {
        if (job == null) {
            return;
        }
        if (printer == null) {
            AppLogger.log("HardwareService", "no printer for " + target + ", dropped " + job.getClass().getSimpleName());
            return;
        }
        if (!(job instanceof cn.valririo.www.hardware.print.receipt.BasePrinter)) {
            AppLogger.log("HardwareService", printer.getName() + " cannot print " + job.getClass().getSimpleName());
            return;
        }
        try {
            boolean printed = printer.print((cn.valririo.www.hardware.print.receipt.BasePrinter) job);
            AppLogger.log("HardwareService", job.getClass().getSimpleName() + " -> " + printer.getName() + ": " + printed);
        } catch (RuntimeException e) {
            AppLogger.error(e);
        }
    }
}
