/*
 * Plain holder for one purchase: sku id, purchase token, the signed original JSON and its
 * signature, the two inputs that signature checks take.
 */
package com.dravelor.paylib;

public class Product {

    public String id;
    public String token;
    public String signedData;
    public String signature;

    public Product(String id, String token, String signedData, String signature) {
        this.id = id;
        this.token = token;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "id:"+id+"; token:"+token+"; signedData:"+signedData+"; signature:"+signature;
    }
}
