/*
 * Handling states of a resource bundle, each with an integer code that is stored and mapped back
 * through getHandleStatusEnum.
 */
package com.beldanix.sdk.service.bizpad;

public enum  HandleStatusEnum{
    STATUS_WEB_HANDLED("前端处理完成", 0),//前端已经处理
    STATUS_APP_HANDLED("", 1),  //APP已经处理
    STATUS_DOWNLOADED("", 4),
    STATUS_UNDOWNLOAD("", 5),
    STATUS_NOT_EXIST("资源包不存在", -1);  //资源包不存在

    private String msg;
    private int code;

    private HandleStatusEnum(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    /**
     * Linear search over all constants; a code with no match, such as 2 or 3, returns null.
     */
    public static HandleStatusEnum getHandleStatusEnum(int code){
        for(HandleStatusEnum handleStatusEnum : HandleStatusEnum.values()){
            if(handleStatusEnum.getCode() == code){
                return handleStatusEnum;
            }
        }
        return null;

    }
}
