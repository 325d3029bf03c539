/*
 * Adds the split share and role to the shared user fields; for example, 2500 is 25 %.
 */
package com.fenrivio.zhefan.api.result

/**
 * A member of the revenue split: percentage in 1/100 % (10000 = 100 %); type 1 = creator,
 * 0 = photographer, 3 = platform.
 */
class BeneficiaryResult : BaseUserResult() {
    var percentage: Int = 0
    var type: Int = 0
}
