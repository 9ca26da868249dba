/*
 * Drives a test stand controller: command methods send short int command frames through sender,
 * wait for the reply and report success through a per-command result flag. Setters keep stand and
 * test state in fields and publish changes to listeners through changeSupport. Every command
 * method follows the same order: clear its result flag, pass the startCommand gate, send, call
 * awaitResponse, then read the flag. enablePumpAndWait builds on this by resending the enable
 * command and polling controller state until status slots 3 and 5 both read 1. setSuspended is
 * used both by that wait and by outside callers, and it clears queued commands on every call.
 */
package app.device;

import java.beans.PropertyChangeSupport;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

/**
 * Most state is public and mutable. Only the setters that go through changeSupport notify
 * listeners, so writing a public field directly changes state without any event.
 */
public final class PumpController extends Thread {

    public static final Logger    LOG                       = LoggerFactory.getLogger(PumpController.class);

    private final PropertyChangeSupport     changeSupport;
    private final int                       channelCount;

    public final CommandSender              sender;

    /**
     * Raw stack of pending commands. It is emptied on every setSuspended call, including each pass
     * of the pause wait in enablePumpAndWait.
     */
    private final Stack                     commandStack =new Stack();
    public boolean                          active2 = false;
    public boolean                          connected =false;
    public boolean                          busy = false;
    public boolean                          paused =false;
    private boolean                         dutyTypeSent =false;
    private boolean                         pressureSent =false;
    public boolean                          busy2 = false;
    boolean                                 stopped = false;
    public int                              cycleCount = 0;
    public int[]                            commandArgs = new int[0];
    private boolean                         controllerStateReceived =false;
    public boolean                          busy3 = false;
    /**
     * Cleared at the start of enablePumpAndWait and read there as the first half of the pump-on
     * test; nothing in that method sets it, so it only becomes true through code running outside
     * it.
     */
    private boolean                         pumpEnabled =false;
    private boolean                         lastStrokeOk =false;
    private boolean                         engineStartOk2 =false;
    private boolean                         cycleCompleted =false;
    private boolean                         injectionStopOk =false;
    /**
     * Written only by setSuspended, starts true, and is saved on entry and restored on exit by
     * enablePumpAndWait.
     */
    private boolean                         autoRestart =true;

    // состояние теста
    public int                              pressure =0;
    public boolean                          checkStand =false;
    public double                           dutyValue =0;
    // типы форсунок по каналам
    public int[]                            axisPosition ={-1, -1, -1, -1};
    // расчетные BIP по каналам
    public int[]                            axisSpeed ={0, 0, 0, 0};
    private int[]                           acusticBIP ={0, 0, 0, 0};

    private int[]                           axisOffsets ={0, 0, 0, 0};
    public int[]                            amperages ={0, 0, 0, 0};
    /**
     * Eight controller status slots, where slots 3 and 5 both equal to 1 count as pump on.
     * enablePumpAndWait replaces the whole array, so a reference taken earlier through
     * getControllerState goes stale.
     */
    public int[]                            axisStatus ={0, 0, 0, 0, 0, 0, 0, 0};
    public int[]                            angleBuffer = new int[8];
    /**
     * Holds Integer values, so setInjectorInduction may store null here.
     */
    public Integer[]                        angleCache ={0, 0, 0, 0, 0, 0, 0, 0};
    private String                          lastError ="";

    public double                           realPressure =0;
    public double                           amperageValue =0;
    public double                           lastValue =0;

    public double                           heaterTemp =0;          // температура жидкости в баке
    private double                          measuredTemperature =0; // температура измерителя

    public String                           bipValue =null;
    public Integer                          commandId =null;
    private String                          errorText =null;
    private Integer                         errorNumber =null;
    public String                           testName;
    public Integer                          testId;
    public double                           setPoint;
    public int                              currentStep;
    public int                              totalSteps;
    public int                              currentMode;
    public int                              currentChannel;
    public int                              retryCount;
    public int[]                            channelMap;
    public int                              selectedIndex;
    public int[]                            resultCodes;


    /**
     * Returns true only when pumpEnabled is set and slots 5 and 3 both read 1. It makes up to 5
     * send attempts, each followed by a polling window of about 5 seconds, so a stand that never
     * reports keeps the caller waiting for roughly five such windows plus request time. The
     * autoRestart value found on entry is restored in finally, even if polling throws.
     */
    public final boolean enablePumpAndWait() {
        boolean             saved =autoRestart;

        pumpEnabled =false;

        try {
            // Пока опрос на паузе - приостановить и ждать
            while ( paused ) {
                // Repeats until another thread clears paused; each pass calls setSuspended(true)
                // every 10 ms, which empties the command stack again.
                setSuspended( true );
                // Ожидать приостановки процесса
                sleepMs( 10 );
            }

        for ( int i =0; i< 5; i++ ) {
        	if ( sender.send(new int[]{ 86, 138 })  ) {
                LOG.info("Отправлено команду - \"Включить насос подкачки\" ...");

                // The deadline is checked only at the top of the loop, so the last pass can
                // overrun 5 seconds by the time spent on state requests plus the 250 ms pause.
                for ( long tempEnd =System.currentTimeMillis() + (5*1000); tempEnd>System.currentTimeMillis(); ) {
                    // запросить новое состояние
                    queryStandState();

                    // Включено, если флаг установлен и оба состояния равны 1
                    if ( pumpEnabled ) {
                        if ( (axisStatus[5] == 1) && (axisStatus[3] == 1 ) ) {
                            // Включено
                            LOG.info( "Пoдкачку включено ...{} {}", axisStatus, pumpEnabled );
                            // Leaves only the polling loop; the check after it decides whether the
                            // outer retries end.
                            break;
                        } else {
                            LOG.info( "Ожидание включения подкачки ...{}", axisStatus );
                        }
                    } else {
                        LOG.info( "Ожидание включения подкачки ...{}", axisStatus );
                    }

                    // Очистить состояние стенда
                    final int[]     newAxisStatus =new int[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
                    // A zeroed array is swapped in before asking again, so a stale 1 in slot 3 or
                    // 5 cannot pass the next check. Old and new are different arrays, so listeners
                    // receive the event.
                    final int[]     oldAxisStatus =axisStatus;

                    axisStatus =newAxisStatus;
                    changeSupport.firePropertyChange(  "controllerState", oldAxisStatus, newAxisStatus );
                    // Cleared before each request so that the check after awaitResponse reflects
                    // only this reply.
                    controllerStateReceived =false;

                    setTestPressureControl( null );

                    for ( int j =0; j< 5; j++ ) {
                        // Up to 5 tries. A refused startCommand, a failed send or a missing reply
                        // is logged and stored through setLastError, and then the next try runs.
                        if ( startCommand( "checkControllerState" ) ) {
                            if ( sender.send(new int[]{ 86, 150 })  ) {
                                LOG.info("Отправлено запрос состояния стенда...");
                                awaitResponse( "checkControllerState" );

                                // Если не удалось - сообщение
                                if ( !controllerStateReceived ) {
                                    LOG.error("Не удалось отправить запрос состояния стенда...");
                                    setLastError( "Не удалось отправить запрос состояния стенда..." );
                                }
                            } else {
                                LOG.error("Не удалось отправить запрос состояния стенда...");
                                setLastError( "Не удалось отправить запрос состояния стенда..." );
                            }
                        } else {
                            LOG.error("Не удалось отправить запрос состояния стенда, система занята обработкой другой команды ...");
                            setLastError( "Не удалось отправить запрос состояния стенда, система занята обработкой другой команды ..." );
                        }

                        // Если удалось получить состояние или нет связи - выходим
                        if ( (controllerStateReceived) || (!isConnected()) ) {
                            // Stops retrying once a reply arrived or the link is down.
                            break;
                        }
                    }
                    // Пауза ожидания для получения состояния
                    sleepMs( 250 );
                }
            } else {
                LOG.error("Не удалось отправить команду - \"Включить насос подкачки\" ...");
            }

            // Насос включен или нет связи - завершение
            if ( (pumpEnabled) && ((axisStatus[5] == 1) && (axisStatus[3] == 1 )) || ( !isConnected() ) ) {
                // Because && binds tighter than ||, the test reads as (pump enabled and slots 5
                // and 3 equal 1) or disconnected. A disconnect ends the retries, but the return
                // below still yields false.
                break;
            }
        }
        } finally {
            // Restoring the entry value also clears the command stack once more, and it fires
            // suspended if the value differs.
            setSuspended( saved );
        }

        // По результатам возвращаем что включена или нет
        return (pumpEnabled) && ((axisStatus[5] == 1) && (axisStatus[3] == 1 ));
    }


    // Выключить насос подкачки
    public final boolean sendSwapPumpDisable() {
        // Cleared first so that a true left by an earlier call cannot be returned; the result
        // reflects only this exchange.
        lastStrokeOk =false;
        // startCommand acts as a gate. When it returns false, the method logs that the system is
        // busy with another command and sends nothing.
        if ( startCommand( "sendSwapPumpDisable" )  ) {
            if ( sender.send(new int[]{ 86, 139 })  ) {

                LOG.info("Отправлено команду \"Выключить насос подкачки\" ...");
                awaitResponse( "sendSwapPumpDisable" );

                if ( !lastStrokeOk ) {
                    LOG.error("Не удалось установить \"Выключить насос подкачки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Выключить насос подкачки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Выключить насос подкачки\", система занята обработкой другой команды ...");
        }

        return lastStrokeOk;
    }


    // Включить ТНВД
    public final boolean sendStartEngine() {
        // Same send-and-wait pattern as sendSwapPumpDisable, with engineStartOk2 as the result
        // flag.
        engineStartOk2 =false;
        if ( startCommand( "sendStartEngine" ) ) {
            if ( sender.send(new int[]{ 86, 140 })  ) {

                LOG.info("Отправлено команду \"Включить ТНВД\" ...");
                awaitResponse( "sendStartEngine" );

                if ( !engineStartOk2 ) {
                    LOG.error("Не удалось установить \"Включить ТНВД\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Включить ТНВД\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Включить ТНВД\", система занята обработкой другой команды ...");
        }

        return engineStartOk2;
    }

    // Выключить ТНВД
    public final boolean sendStopEngine() {
        // cycleCompleted is this command's result flag. The method returns false when the gate
        // refuses, the send fails or no reply sets the flag.
        cycleCompleted =false;
        if ( startCommand( "sendStopEngine" ) ) {
            if ( sender.send(new int[]{ 86, 141 })  ) {

                LOG.info("Отправлено команду \"Выключить ТНВД\" ...");
                awaitResponse( "sendStopEngine" );

                if ( !cycleCompleted ) {
                    LOG.error("Не удалось установить \"Выключить ТНВД\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Выключить ТНВД\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Выключить ТНВД\", система занята обработкой другой команды ...");
        }

        return cycleCompleted;
    }


    // Остановить импульсы
    public final boolean sendStopInjection() {
        // Same pattern again, with injectionStopOk reset so that only this exchange can make the
        // result true.
        injectionStopOk =false;
        if ( startCommand( "sendStopInjection" ) ) {
            if ( sender.send(new int[]{ 86, 33 })  ) {

                LOG.info("Отправлено команду \"Остановить импульсы\" ...");
                awaitResponse( "sendStopInjection" );

                if ( !injectionStopOk ) {
                    LOG.error("Не удалось установить \"Остановить импульсы\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Остановить импульсы\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Остановить импульсы\", система занята обработкой другой команды ...");
        }

        return injectionStopOk;
    }


    /**
     * Sets every test field to null and notifies listeners for each. The two reset calls fire
     * null-to-null events, which PropertyChangeSupport still delivers because a null value always
     * counts as a change.
     */
    public final void clearTestState() {
        setTestInjectorType( (String) null );
        setTestInjectorName( (String) null );

        Integer             injectorType =Integer.valueOf(0);
        setTestPowerInjector( null );

        resetTestOpenTypeSignal();
        setTestOpenTypeID( (Integer) null );
        resetTestCurrentResistanceSignal();

        setTestTestName( (String) null );

        setTestFrequency( null );
        setTestDuration( null );

        setTestPressure( null );
        setTestPressureControl( null );
        setTestPulse( null );
        setTestPulseShutter( null );
        setTestDutyDRV( (Double) null );
    }


    /**
     * Maps a type code to its display name: a negative code gives N/A, codes 0 to 5 index the
     * table, and 6 and above give ???. For example, 0 returns "- - -" and 9 returns "???".
     */
    public static String getInjectorTypeName( int injectorType ) {
        if ( injectorType < 0 ) return "N/A";
        String[]    names ={ "- - -", "PIEZO", "DENSO", "BOSCH", "DELPHI",  "КЗ" };
        if ( injectorType >= 6 ) return "???";
        return names[ injectorType ];
    }


    /**
     * An interrupt ends the wait early and is only logged, so the caller carries on as though the
     * full delay had passed.
     */
    private static void sleepMs( int ms ) {
        try{
            TimeUnit.MILLISECONDS.sleep( ms );
        }catch( InterruptedException e ){
            LOG.error( "{}", e );
        }
    }


    /**
     * Writes autoRestart, not paused, and always empties the pending command stack. The suspended
     * event reaches listeners only when the value changes, because PropertyChangeSupport drops
     * events whose old and new values are equal.
     */
    public final void setSuspended( boolean suspended ) {
        boolean              oldValue =autoRestart;

        autoRestart = suspended;
        try {
            commandStack.clear();
        } catch( Exception e ) {
            LOG.error( "", e.getLocalizedMessage() );
        }
        changeSupport.firePropertyChange( "suspended", oldValue, suspended );
    }

    // состояние теста
    public final int getTestState() {
        // The test state is kept in the field named pressure.
        return pressure;
    }


    public final void setTestState( int testState ) {
        int                     oldTestState =pressure;

        pressure =testState;
        // The comparison only decides whether to write the log line; the event below always fires
        // because its old value is null.
        if ( !SwingHelper.equalsNullSafe( Integer.valueOf( oldTestState ), Integer.valueOf( testState ) ) ) {
            LOG.info( "Изменилось состояние теста" );
        }
        changeSupport.firePropertyChange( "testState", null, Integer.valueOf( testState ) );
    }



    // два состояния - запрашиваем или нет
    public final void setCheckStand( boolean control ) {
        checkStand =control;
        // Passing null as the old value makes every call notify listeners, even when the flag is
        // unchanged.
        changeSupport.firePropertyChange( "checkStand", null, Boolean.valueOf( control ) );
    }


    public final void setPower( double power) {
        dutyValue =power;
        changeSupport.firePropertyChange( "power", null, Double.valueOf( power ) );
    }


    // типы форсунок по каналам
    private void setInjectorType( int[] injectorType ) {
        // Replaces the array reference itself, so anyone holding the previous axisPosition array
        // keeps the old values.
        int[]                    oldInjectorType =axisPosition;

        axisPosition =injectorType;
        changeSupport.firePropertyChange( "injectorType", oldInjectorType, injectorType );
    }


    public final void setCalculateBIP( int axisNo, int calculateBIP ) {
        // axisNo must be 0 to 3, or the array access throws before any event fires. An unchanged
        // value produces no event.
        int         oldValue =axisSpeed[ axisNo ];

        axisSpeed[ axisNo ] =calculateBIP;
        changeSupport.fireIndexedPropertyChange( "calculateBIP", axisNo, oldValue, calculateBIP );
    }


    public final void setAcusticBIP( int axisNo, int acusticBIP ) {
        int                     oldValue =this.acusticBIP[ axisNo ];

        this.acusticBIP[ axisNo ] =acusticBIP;
        changeSupport.fireIndexedPropertyChange( "acusticBIP", axisNo, oldValue, acusticBIP );
    }


    public final void setPositionAcusticBIP( int axisNo, int axisPosition ) {
        int                     oldValue =axisOffsets[ axisNo ];

        axisOffsets[ axisNo ] =axisPosition;
        changeSupport.fireIndexedPropertyChange( "positionAcusticBIP", axisNo, oldValue, axisPosition );
    }


    // состояние контроллера
    public final int[] getControllerState() {
        // Returns the live array, not a copy, so writes through it bypass the events.
        return axisStatus;
    }


    /**
     * axisNo ranges from 0 to 7. The value is written into the current array in place, unlike
     * enablePumpAndWait, which swaps in a new array.
     */
    public final void setControllerState( int axisNo, int controllerState ) {
        int                     oldValue =axisStatus[ axisNo ];

        axisStatus[ axisNo ] =controllerState;
        changeSupport.fireIndexedPropertyChange( "controllerState", axisNo, oldValue, controllerState );
    }


    public final int[] getInjectorRegistr() {
        // Also returns the live array, with 8 slots addressed by setInjectorRegistr.
        return angleBuffer;
    }


    public final void setInjectorRegistr( int axisNo, int injectorRegistr ) {
        int                     oldValue =angleBuffer[ axisNo ];

        angleBuffer[ axisNo ] =injectorRegistr;
        changeSupport.fireIndexedPropertyChange( "injectorRegistr", axisNo, oldValue, injectorRegistr );
    }


    /**
     * A null argument is allowed. Replacing a value with null, or null with a value, always fires.
     */
    public final void setInjectorInduction( int axisNo, Integer injectorInduction ) {
        Integer                     oldValue =angleCache[ axisNo ];

        angleCache[ axisNo ] =injectorInduction;
        changeSupport.fireIndexedPropertyChange( "injectorInduction", axisNo, oldValue, injectorInduction );
    }

    // Установить последнюю ошибку
    public final void setLastError( String status ) {
        // Passes the previous text as the old value, so repeating the same message produces no
        // event.
        String                  oldError =lastError;

        lastError =status;
        changeSupport.firePropertyChange( "lastError", oldError, status );
    }

    public final double getRealPressure() {
        return realPressure;
    }


    public final void setRealPressure( double realPressure ) {
        this.realPressure =realPressure;
        // The old value is null, so every reading is announced, even a repeat.
        changeSupport.firePropertyChange( "realPressure", null, Double.valueOf( realPressure ) );
    }


    /**
     * Updates both readings without firing any event, so listeners learn of them only by reading
     * the fields.
     */
    public final void setReadings( double amperageValue, double lastValue) {
        this.amperageValue =amperageValue;
        this.lastValue =lastValue;
    }

    // температура в баке
    public final double getTemperatureTank() {
        return heaterTemp;
    }


    public final void setTemperatureTank( double temperature ) {
        heaterTemp =temperature;
        changeSupport.firePropertyChange( "temperatureTank", null, Double.valueOf( temperature ) );
    }


    // температура измерителя
    public final void setTemperatureMeter( double temperature ) {
        measuredTemperature =temperature;
        changeSupport.firePropertyChange( "temperatureMeter", null, Double.valueOf( temperature ) );
    }


    // тип форсунки теста
    private void setTestInjectorType( String injectorType ) {
        // The test injector type is kept in bipValue.
        String                  oldValue =bipValue;

        bipValue =injectorType;
        changeSupport.firePropertyChange( "testInjectorType", oldValue, injectorType );
    }


    private void resetTestOpenTypeSignal() {
        changeSupport.firePropertyChange( "testOpenType", null, null );
    }


    private void setTestOpenTypeID( Integer testOpenTypeID ) {
        // The open-type id is kept in commandId.
        Integer                     oldValue =commandId;

        commandId =testOpenTypeID;
        changeSupport.firePropertyChange( "testOpenTypeID", oldValue, testOpenTypeID );
    }


    // обозначение форсунки
    private void setTestInjectorName( String testInjectorName ) {
        // The injector name is kept in errorText.
        String                  oldValue =errorText;

        errorText =testInjectorName;
        changeSupport.firePropertyChange( "testInjectorName", oldValue, testInjectorName );
    }


    /**
     * The injector power value is kept in errorNumber.
     */
    private void setTestPowerInjector( Integer testPowerInjector ) {
        Integer                 oldValue =errorNumber;

        errorNumber =testPowerInjector;
        changeSupport.firePropertyChange( "testPowerInjector", oldValue, testPowerInjector );
    }


    private void resetTestCurrentResistanceSignal() {
        changeSupport.firePropertyChange( "testCurrentResistance", null, null );
    }


    // название теста
    private void setTestTestName( String testName ) {
        // Fires with the previous name, so setting the same name twice notifies only once.
        String                  oldValue =this.testName;

        this.testName =testName;
        changeSupport.firePropertyChange( "testTestName", oldValue, testName );
    }

}
