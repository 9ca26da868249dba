/*
 * Sends fixed-format int requests to a device through sender and reports whether each one was
 * answered, using a private success flag per request. Every method follows the same steps: clear
 * its flag, open the command with startCommand under its own name, send the array, call
 * awaitResponse with the same name, then read the flag. A false result from startCommand or from
 * send is only logged and counts as a failed attempt. Most methods retry up to five times,
 * stopping early on success or when isConnected returns false. The check methods also pass zero to
 * the matching setter after each failed attempt.
 */
package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Although this class extends Thread, every method shown runs on whichever thread calls it, and it
 * returns only after its own awaitResponse call has returned and its flag has been read.
 */
public final class PumpController extends Thread { 
    
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);    
    
    /**
     * Every request goes out through this one final sender as an int array, and a false return
     * from send is treated as a failed attempt.
     */
    public final CommandSender  sender;
        
    public boolean   active2    = false,
                     connected  = false,
                     busy       = false,
                     busy2      = false;
    
    /**
     * One success flag for each request kind. Each method sets its own flag to false before
     * sending and returns it at the end, but never sets it to true itself, so a true result can
     * only come from a write made while awaitResponse runs.
     */
    private boolean  dutyCP2Ok  = false,
                     dutyDRVOk,
                     dutyEAVOk,
                     dutyZMEOk,
                     amperageEAVOk,
                     amperageZMEOk,
                     frequencyDRVOk;

    public boolean   ready = false;
    public int pressure = 0;
    public boolean   hotFlag = false,
                     checkStand  = false;
    public double    dutyValue = 0.0;
    /**
     * Four entries, each starting at -1 rather than 0.
     */
    public int[]     axisPosition = {-1,-1,-1,-1};
    public double    amperageValue = 0.0;
    // до 5 попыток, пока нет ответа и устройство подключено
    public final boolean setDutyCP2(int value1, int value2) {
        // Counts attempts. Forcing it to 5 ends the do-while at once, so the body always runs at
        // least once, even if the device is already disconnected.
        int i = 0;
        // Cleared first so that a value left over from an earlier call cannot report success for
        // this one.
        dutyCP2Ok = false;
        do {     
            // When startCommand refuses, nothing is sent, yet the attempt still counts toward the
            // five.
            if (startCommand("sendDutyCP2")) {    
                // The two arguments sit in the middle of a five-value array, between two fixed
                // leading values and one fixed trailing value. No range check is done, so any int
                // goes out unchanged.
                if (sender.send(new int[]{102, 81, value1, value2, 19})) {                     
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\" ...");
                    // Same name string as the startCommand call above, so both calls refer to one
                    // request. The flag is read only after this returns.
                    awaitResponse("sendDutyCP2");                                                            
                    // A missing answer is only logged here; whether to try again is decided below.
                    if (!dutyCP2Ok) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u044c \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2 ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\" ...");          
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\", \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");                    
            // The count goes up before the exit test, so attempts rejected by startCommand or send
            // are counted too.
            i++;
            // The empty statement keeps looping while there is no success and the link is up, and
            // any other case sets i to 5. Example: two failures, then success on the third send
            // gives i = 1, 2, then 5, and true is returned after three sends. If isConnected is
            // false after the first failure, only one attempt is made.
            if (!dutyCP2Ok && isConnected()) ;
            else i = 5;
        } while (i < 5);
        // True only when the last attempt succeeded, since every attempt reads the same flag.
        return dutyCP2Ok;
    }
    /**
     * The only request here without a retry loop: one attempt, then a possible reset.
     */
    public final boolean checkDutyDRV() {               
        // Cleared before sending so that a stale success is not returned.
        dutyDRVOk = false;
        if (startCommand("checkDutyDRV")) {
            // Two-value request with no arguments; the answer is not returned here and only its
            // success flag is reported.
            if (sender.send(new int[]{87, 97})) {
                LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV...");
                // Paired with startCommand by the same name, and it must return before the flag is
                // read.
                awaitResponse("checkDutyDRV");                                                            
                if (!dutyDRVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");                
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");
        } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");        
        // This runs even when startCommand or send failed, so the value is reset whenever no
        // answer was confirmed.
        if (!dutyDRVOk) setDutyDRV(0.0); // нет ответа - значение сбрасывается
        // False here means setDutyDRV(0.0) has already been called.
        return dutyDRVOk;            
    }          
    public final boolean checkDutyEAV() {               
        // Attempt counter for the same five-try scheme as setDutyCP2, but with the exit test
        // written directly.
        int i = 0;
        dutyEAVOk = false;
        // The body always runs once, so one request goes out even when the device is disconnected.
        do {     
            if (startCommand("checkDutyEAV")) {    
                if (sender.send(new int[]{87, 129})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");
                    awaitResponse("checkDutyEAV");                                                            
                    if (!dutyEAVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");          
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");          
            // Counted before the exit test, so attempts rejected by startCommand also use up a
            // try.
            i++;
            // The reset happens after every failed attempt, not only the last one. Until a retry
            // succeeds, the value stays at 0.0 between tries.
            if (!dutyEAVOk) setDutyEAV(0.0);
            // isConnected is called only when the attempt failed. Example: failure, then success,
            // gives i = 1, then 5, with two requests sent and one reset.
            if (dutyEAVOk || !isConnected()) i = 5;                            
        } while (i < 5);
        return dutyEAVOk;            
    } 

    /**
     * Same five-try loop as checkDutyEAV, with its own request array, name string and flag.
     */
    public final boolean checkDutyZME() {
        int i = 0;
        dutyZMEOk = false;
        do {     
            if (startCommand("checkDutyZME")) {    
                if (sender.send(new int[]{87, 113})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
                    awaitResponse("checkDutyZME");                                                            
                    if (!dutyZMEOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");  
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 drv ZME, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");    
            i++;  
            // Reset before the exit test, so a loop that ends because the link dropped still
            // leaves the value at 0.0.
            if (!dutyZMEOk) setDutyZME(0.0);
            // With a steady link and no answer, this runs through i = 1 to 5, which means five
            // requests and five resets before false is returned.
            if (dutyZMEOk || !isConnected()) i = 5;                           
        } while (i < 5);
        return dutyZMEOk;            
    }   

    /**
     * Same scheme again, applied to the EAV amperage request; its result goes to amperageEAVOk and
     * setAmperageEAV.
     */
    public final boolean checkAmperageEAV() {
        int i = 0;
        // Cleared so that each call starts with no success, and then reused across the retries.
        amperageEAVOk = false;
        do {     
            if (startCommand("checkAmperageEAV")) {    
                if (sender.send(new int[]{87, 131})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");    
                    awaitResponse("checkAmperageEAV");                                                            
                    if (!amperageEAVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ..."); 
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // A failed try resets the stored amperage to 0.0 before any retry, so readers never
            // see a stale nonzero value during retries.
            if (!amperageEAVOk) setAmperageEAV(0.0);
            // Ends on the first confirmed answer or as soon as the link is reported down.
            if (amperageEAVOk || !isConnected()) i = 5;                                                     
        } while (i < 5);
        return amperageEAVOk;            
    }          
    /**
     * Same five-try request loop, applied to the ZME amperage request with its own flag and
     * setter.
     */
    public final boolean checkAmperageZME() {
        int i = 0;
        amperageZMEOk = false;
        do {     
            if (startCommand("checkAmperageZME")) {    
                if (sender.send(new int[]{87, 115})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");                    
                    awaitResponse("checkAmperageZME");                                                            
                    if (!amperageZMEOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // Reset on each failure, matching the other check loops.
            if (!amperageZMEOk) setAmperageZME(0.0);
            // At most five requests are sent. After a disconnect, no further request goes out.
            if (amperageZMEOk || !isConnected()) i = 5;                                                                
        } while (i < 5);
        return amperageZMEOk;            
    }   
    /**
     * Same retry scheme, used for the DRV frequency request.
     */
    public final boolean checkFrequencyDRV() {
        int i = 0;
        // Cleared once before the loop; each attempt reads it again after awaitResponse.
        frequencyDRVOk = false;
        
        do {   
            // The name passed here must match the one given to awaitResponse below.
            if (startCommand("checkFrequencyDRV")) {     
                if (sender.send(new int[]{87, 98})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");
                    awaitResponse("checkFrequencyDRV");                                                            
                    if (!frequencyDRVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");        
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // The setter takes an int zero here, unlike the 0.0 passed in the other check methods.
            if (!frequencyDRVOk) setFrequencyDRV(0);
            // Exit test identical to the other loops: success or disconnect forces i to 5.
            if (frequencyDRVOk || !isConnected()) i = 5;                                              
        } while (i < 5);
        // True only if some attempt got its answer, and after that attempt the loop stopped
        // without a reset.
        return frequencyDRVOk;            
    } 
}
