package app.device;

/**
 * Общие методы работы со сриальным портом и сокетом
 */
public interface DeviceLink {
    
    
    /** 
     * проверка соединения
     * @return True - соединение установлено
     */
    public boolean isConnected();
    
    
    /** 
     * подключение к устройству
     * @return True - соединение установлено
     */
    public boolean connect();
    
    
    /** 
     * отправка пакета
     * @param command Массив байт
     * @return True - пакет отправлен
     */
    public boolean write(int[] command);
    
    
    /** 
     * отключение от устройства
     * @return True - соединение разорвано
     */
    public boolean disconnect();
    
}
