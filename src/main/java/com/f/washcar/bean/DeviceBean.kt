/*
 * Plain holder pairing a device name with its mac, both starting empty.
 */
package com.f.washcar.bean

class DeviceBean {
    var name = ""
    var mac = ""
}
