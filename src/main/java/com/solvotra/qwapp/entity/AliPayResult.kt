/*
 * Copies the resultStatus, result and memo entries of a payment result map into nullable fields.
 * Other keys are ignored, and a null map leaves all three fields null.
 */
package com.solvotra.qwapp.entity

/**
 * 支付宝支付结果 (PayTask.payV2 返回的 Map), resultStatus "9000" 表示支付成功
 */
class AliPayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        if (rawResult != null) {
            for (key in rawResult.keys) {
                when (key) {
                    "resultStatus" -> resultStatus = rawResult[key]
                    "result" -> result = rawResult[key]
                    "memo" -> memo = rawResult[key]
                }
            }
        }
    }

    override fun toString(): String {
        // Each value is wrapped in literal braces, and a missing value prints as null, e.g.
        // resultStatus={9000};memo={null};result={null}.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
