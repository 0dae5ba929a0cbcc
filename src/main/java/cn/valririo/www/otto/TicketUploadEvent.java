package cn.valririo.www.otto;

import java.util.HashMap;

/** Upload state per ticket uid, posted by DataUploader after each round. */
public class TicketUploadEvent {

    private HashMap<Long, Integer> ticketStatusMap;

    public TicketUploadEvent(HashMap<Long, Integer> ticketStatusMap) {
        this.ticketStatusMap = ticketStatusMap;
    }

    public HashMap<Long, Integer> getTicketStatusMap() {
        return ticketStatusMap;
    }
}
