/*
 * Bundles a device's product and circuit-board identity, its name and its warranty dates into one
 * object through a constructor that copies each argument into a public field of the same name.
 * Nothing is validated or converted, so null or empty strings pass through unchanged, and callers
 * may still overwrite any field afterwards.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class AssociateDevice {
    public String prod_model_no;
    public String prod_sl_no;
    public String device_name;
    public String uuid;
    /**
     * Stored exactly as given alongside uuid; nothing here derives it from uuid or checks that the
     * two agree.
     */
    public int uuid_hash;
    public String interface_ver;
    public String pcb_model_no;
    public String pcb_sl_no;
    public String prod_warranty_date;
    public String pcb_warranty_date;

    public AssociateDevice(String prod_model_no,
                           String prod_sl_no,
                           String device_name,
                           String uuid,
                           int uuid_hash,
                           String interface_ver,
                           String pcb_model_no,
                           String pcb_sl_no,
                           String prod_warranty_date,
                           String pcb_warranty_date) {
        this.prod_model_no = prod_model_no;
        this.prod_sl_no = prod_sl_no;
        this.device_name = device_name;
        this.uuid = uuid;
        this.uuid_hash = uuid_hash;
        this.interface_ver = interface_ver;
        this.pcb_model_no = pcb_model_no;
        this.pcb_sl_no = pcb_sl_no;
        this.prod_warranty_date = prod_warranty_date;
        this.pcb_warranty_date = pcb_warranty_date;
    }
}
